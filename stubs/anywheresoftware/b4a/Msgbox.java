// Stand-in for the visual tool's runtime: the message box shown by Msgbox, which an activity's
// pause dismisses.
package anywheresoftware.b4a;

import android.app.Dialog;

public class Msgbox {
    public static boolean isDismissing;
    static Dialog visible;

    public static void dismiss(boolean force) {
        if (visible != null && visible.isShowing()) {
            isDismissing = true;
            visible.dismiss();
        }
        visible = null;
    }

    public static void show(Dialog dialog) {
        visible = dialog;
        dialog.show();
    }
}
