// Stand-in for the visual tool's runtime: DateTime keyword, the clock and dates in one process-wide format.
package anywheresoftware.b4a.keywords;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateTime {
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

    public static long getNow() {
        return System.currentTimeMillis();
    }

    public static synchronized void setDateFormat(String pattern) {
        dateFormat = new SimpleDateFormat(pattern, Locale.US);
    }

    /** The date part of ticks (milliseconds since 1970) as text in the current date format. */
    public static synchronized String Date(long ticks) {
        return dateFormat.format(new java.util.Date(ticks));
    }
}
