/*
 * Replaces Toast.makeText under Robolectric so that each toast carries a TextView holding its
 * text, letting tests read that view and the background the app gives it.
 */
package zalrono.mvm.block;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Android's part: for an app that targets SDK 29 (as this one does), Toast.makeText gives the toast
 * its own view, a TextView with the text, which the app may style; Robolectric's shadow gives none.
 */
@Implements(Toast.class)
public class LegacyToast extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // The stock shadow still builds and records the toast, so ShadowToast.getLatestToast and
        // getTextOfLatestToast keep working.
        Toast toast = ShadowToast.makeText(context, text, duration);
        TextView view = new TextView(context);
        view.setText(text);
        toast.setView(view);
        return toast;
    }
}
