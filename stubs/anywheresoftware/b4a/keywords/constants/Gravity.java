// Stand-in for the visual tool's runtime: Gravity keyword, the android.view.Gravity values.
package anywheresoftware.b4a.keywords.constants;

public class Gravity {
    public static final int FILL = android.view.Gravity.FILL, CENTER = android.view.Gravity.CENTER,
            TOP = android.view.Gravity.TOP, CENTER_HORIZONTAL = android.view.Gravity.CENTER_HORIZONTAL;
}
