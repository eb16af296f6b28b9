// Stand-in for the visual tool's runtime: the keywords (CallSub, Sleep, StartActivity, Msgbox, ...)
// done with Android's own calls.
package anywheresoftware.b4a.keywords;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import java.io.InputStream;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.drawable.BitmapWrapper;
import anywheresoftware.b4a.objects.streams.File;

public class Common {
    public static final boolean True = true;
    public static final boolean False = false;
    public static final Object Null = null;
    public static final String CRLF = "\n";
    public static float Density = 1;
    public static final File File = null;
    public static final DateTime DateTime = null;
    public static final Regex Regex = new Regex();
    public static final Colors Colors = null;
    static ProgressDialog progressDialog;

    public static boolean Not(boolean value) {
        return !value;
    }

    public static char Chr(int code) {
        return (char) code;
    }

    public static Object CallSubNew(BA ba, Object component, String sub) throws Exception {
        return callSub(ba, component, sub);
    }

    public static Object CallSubNew2(BA ba, Object component, String sub, Object arg) throws Exception {
        return callSub(ba, component, sub, arg);
    }

    public static Object CallSubNew3(BA ba, Object component, String sub, Object arg1, Object arg2) throws Exception {
        return callSub(ba, component, sub, arg1, arg2);
    }

    public static void CallSubDelayed2(BA ba, Object component, String sub, Object arg) {
        post(ba, component, sub, arg);
    }

    private static void post(final BA ba, final Object component, final String sub, final Object... args) {
        BA.handler.post(new Runnable() {
            public void run() {
                try {
                    callSub(ba, component, sub, args);
                } catch (Exception e) {
                    throw BA.unchecked(e);
                }
            }
        });
    }

    /**
     * Calls a sub of a class instance (through its callSub first) or of a module given as its class,
     * its instance or its name; a paused activity or a stopped service ignores the call.
     */
    static Object callSub(BA ba, Object component, String sub, Object... args) throws Exception {
        if (component instanceof B4AClass) {
            Object result = component instanceof BA.SubDelegator
                    ? ((BA.SubDelegator) component).callSub(sub, null, args) : BA.SubDelegator.SubNotFound;
            if (result != BA.SubDelegator.SubNotFound)
                return result;
            return ((B4AClass) component).getBA().raiseEvent2(null, true, sub, false, args);
        }
        BA target = processBA(component);
        if (target == null || target.isActivityPaused()) {
            BA.LogInfo("ignoring CallSub " + sub + ": the module is paused or stopped");
            return "";
        }
        return target.raiseEvent2(null, true, sub, false, args);
    }

    private static Class<?> moduleClass(Object component) throws ClassNotFoundException {
        if (component instanceof Class)
            return (Class<?>) component;
        if (component instanceof String)
            return Class.forName(BA.applicationContext.getPackageName() + "." + ((String) component).toLowerCase(BA.cul));
        return component.getClass();
    }

    private static BA processBA(Object component) throws Exception {
        if (component == null)
            return null;
        try {
            return (BA) moduleClass(component).getField("processBA").get(null);
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    public static boolean IsPaused(BA ba, Object component) throws Exception {
        BA target = processBA(component);
        return target == null || target.isActivityPaused();
    }

    public static void Sleep(final BA ba, final BA.ResumableSub sub, int milliseconds) {
        BA.handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    sub.resume(ba, null);
                } catch (Exception e) {
                    throw BA.unchecked(e);
                }
            }
        }, milliseconds);
    }

    /** The activity on screen for this BA, if it has one. */
    static Activity activity(BA ba) {
        BA activityBA = ba.sharedProcessBA.activityBA == null ? null : ba.sharedProcessBA.activityBA.get();
        return activityBA != null ? activityBA.activity : ba.activity;
    }

    private static Intent intent(Context context, Object component) throws Exception {
        if (component instanceof Intent)
            return (Intent) component;
        return new Intent(context, moduleClass(component));
    }

    public static void StartActivity(BA ba, Object activity) throws Exception {
        Context context = activity(ba) != null ? activity(ba) : BA.applicationContext;
        Intent in = intent(context, activity);
        if (!(context instanceof Activity))
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(in);
    }

    public static void StartService(BA ba, Object service) throws Exception {
        BA.applicationContext.startService(intent(BA.applicationContext, service));
    }

    public static void StopService(BA ba, Object service) throws Exception {
        BA.applicationContext.stopService(intent(BA.applicationContext, service));
    }

    /** Ends the app the Android way: finishes its activities and stops its services. */
    public static void ExitApplication() {
        // The real keyword ends the process at once. This stub only finishes the activities and
        // stops the services recorded in BA.components, so the process itself goes on running.
        for (Context c : new java.util.ArrayList<Context>(BA.components.keySet())) {
            if (c instanceof Activity)
                ((Activity) c).finish();
            else if (c instanceof Service)
                ((Service) c).stopSelf();
        }
    }

    public static void ToastMessageShow(CharSequence message, boolean longDuration) {
        Toast.makeText(BA.applicationContext, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /** Shows the message in a dialog with an OK button; without an activity, as a toast. */
    public static void Msgbox(CharSequence message, CharSequence title, BA ba) {
        // The real Msgbox is modal and returns only after the dialog closes. This stub shows the
        // dialog and returns at once, so the code after the call runs while the dialog is still on
        // screen.
        Activity activity = activity(ba);
        if (activity == null) {
            ToastMessageShow(message, true);
            return;
        }
        Msgbox.show(new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton("OK", null).create());
    }

    public static void ProgressDialogHide() {
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;
    }

    public static BitmapWrapper LoadBitmap(String dir, String fileName) throws Exception {
        InputStream in = anywheresoftware.b4a.objects.streams.File.OpenInput(dir, fileName).getObject();
        BitmapWrapper bw = new BitmapWrapper();
        bw.setObject(BitmapFactory.decodeStream(in));
        in.close();
        return bw;
    }

    /** A percentage of the activity's width, in pixels. */
    public static int PerXToCurrent(float percent, BA ba) {
        int width = ba.vg != null && ba.vg.getWidth() > 0 ? ba.vg.getWidth()
                : BA.applicationContext.getResources().getDisplayMetrics().widthPixels;
        return (int) (percent / 100 * width);
    }

    public static int DipToCurrent(int dip) {
        return Math.round(dip * BA.applicationContext.getResources().getDisplayMetrics().density);
    }

    public static List ArrayToList(Object[] array) {
        List list = new List();
        list.Initialize();
        for (Object o : array)
            list.Add(o);
        return list;
    }

    /** A map from pairs: key, value, key, value... */
    public static Map createMap(Object[] pairs) {
        Map map = new Map();
        map.Initialize();
        for (int i = 0; i + 1 < pairs.length; i += 2)
            map.Put(pairs[i], pairs[i + 1]);
        return map;
    }
}
