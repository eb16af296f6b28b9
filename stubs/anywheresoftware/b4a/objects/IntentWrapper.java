// Stand-in for the visual tool's runtime: an Android Intent.
package anywheresoftware.b4a.objects;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import anywheresoftware.b4a.AbsObjectWrapper;

public class IntentWrapper extends AbsObjectWrapper<Intent> {
    public static final String ACTION_VIEW = Intent.ACTION_VIEW;

    public void Initialize(String action, String uri) {
        setObject(new Intent(action, uri.length() > 0 ? Uri.parse(uri) : null));
    }

    public String getAction() {
        return getObject().getAction() == null ? "" : getObject().getAction();
    }

    /** The extras as Android's Bundle prints them: Bundle[{key=value, ...}]. */
    public String ExtrasToString() {
        Bundle extras = getObject().getExtras();
        if (extras == null)
            return "no extras";
        extras.size();
        return extras.toString();
    }
}
