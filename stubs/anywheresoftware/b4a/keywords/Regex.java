// Stand-in for the visual tool's runtime: Regex keyword, splitting text around a regular expression.
package anywheresoftware.b4a.keywords;

import java.util.regex.Pattern;

public class Regex {
    /** The parts of text between matches of pattern (trailing empty parts are dropped). */
    public static String[] Split(String pattern, String text) {
        return Pattern.compile(pattern).split(text);
    }
}
