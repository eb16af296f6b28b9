// Stand-in for the visual tool's runtime: Colors keyword, ARGB colour values (android.graphics.Color).
package anywheresoftware.b4a.keywords.constants;

import android.graphics.Color;

public class Colors {
    public static final int Black = Color.BLACK, White = Color.WHITE, Red = Color.RED, Green = Color.GREEN,
            Yellow = Color.YELLOW, Gray = Color.GRAY, DarkGray = Color.DKGRAY,
            Transparent = Color.TRANSPARENT;

    public static int RGB(int r, int g, int b) {
        return Color.rgb(r, g, b);
    }
}
