// Stand-in for the visual tool's runtime (no registry serves it), built on Android itself.
// A BA is the context of one module or class instance: it loads the module's subs (public methods
// named _x, keyed by lower-case name without the _) and raises events by calling them.
package anywheresoftware.b4a;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

public class BA {
    public static Context applicationContext;
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static final Locale cul = Locale.US;
    public static final ThreadLocal<Object> senderHolder = new ThreadLocal<Object>();
    /** Activities and services of the app that built a BA, so that the app can be ended. */
    public static final Map<Context, Boolean> components = new WeakHashMap<Context, Boolean>();

    public final Context context;
    public final BALayout vg;
    /** The process BA of this module, or null when this is the process BA. */
    public final BA processBA;
    public final Object eventsTarget;
    public final String className;
    public final SharedProcessBA sharedProcessBA;
    public HashMap<String, Method> htSubs;
    public Activity activity;
    public Service service;

    public static class SharedProcessBA {
        public WeakReference<BA> activityBA;
        boolean isActivityPaused = true;
    }

    /** The BA of an activity or service module: its process BA, or, given one, its activity BA. */
    public BA(Context context, BALayout vg, BA processBA, String notUsed, String className) {
        this.context = context;
        applicationContext = context.getApplicationContext();
        this.vg = vg;
        this.processBA = processBA;
        this.eventsTarget = null;
        this.className = className;
        this.sharedProcessBA = processBA == null ? new SharedProcessBA() : processBA.sharedProcessBA;
        if (processBA != null)
            htSubs = processBA.htSubs;
        if (context instanceof Activity) {
            activity = (Activity) context;
            components.put(context, true);
        }
    }

    /** The BA of a class instance, made from the BA of the module that creates it. */
    public BA(BA parent, Object eventsTarget, HashMap<String, Method> htSubs, String className) {
        this.context = parent.context;
        this.vg = parent.vg;
        this.processBA = parent.processBA != null ? parent.processBA : parent;
        this.eventsTarget = eventsTarget;
        this.className = className;
        this.sharedProcessBA = parent.sharedProcessBA;
        this.htSubs = htSubs;
        this.activity = parent.activity;
        this.service = parent.service;
    }

    /** The BA of a code module's subs, which get the raising BA as their first parameter. */
    public static BA forModule(BA parent, Class<?> module) {
        BA ba = new BA(parent, null, null, module.getName());
        ba.loadHtSubs(module);
        return ba;
    }

    public void loadHtSubs(Class<?> c) {
        htSubs = new HashMap<String, Method>();
        for (Method m : c.getDeclaredMethods()) {
            if (m.getName().startsWith("_") && Modifier.isPublic(m.getModifiers()))
                htSubs.put(m.getName().substring(1).toLowerCase(cul), m);
        }
    }

    public boolean subExists(String sub) {
        return htSubs != null && htSubs.containsKey(sub.toLowerCase(cul));
    }

    public boolean isActivityPaused() {
        return sharedProcessBA.isActivityPaused;
    }

    public void setActivityPaused(boolean value) {
        sharedProcessBA.isActivityPaused = value;
    }

    public Object raiseEvent(Object sender, String event, Object... params) {
        return raiseEvent2(sender, false, event, false, params);
    }

    /** Calls the sub of that name; ignored when it is missing or the activity is paused. */
    public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissing,
            Object... params) {
        if (!allowDuringPause && isActivityPaused()) {
            LogInfo("ignoring event: " + event);
            return null;
        }
        Method m = htSubs == null ? null : htSubs.get(event.toLowerCase(cul));
        if (m == null) {
            if (throwErrorIfMissing)
                throw new RuntimeException("Sub " + event + " was not found.");
            return null;
        }
        Object[] args = params == null ? new Object[0] : params;
        Class<?>[] types = m.getParameterTypes();
        if (types.length == args.length + 1 && types[0] == BA.class) {
            Object[] withBA = new Object[args.length + 1];
            withBA[0] = this;
            System.arraycopy(args, 0, withBA, 1, args.length);
            args = withBA;
        }
        senderHolder.set(sender);
        try {
            return m.invoke(Modifier.isStatic(m.getModifiers()) ? null : eventsTarget, args);
        } catch (InvocationTargetException e) {
            throw unchecked(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void raiseEventFromUI(final Object sender, final String event, final Object... params) {
        handler.post(new Runnable() {
            public void run() {
                raiseEvent(sender, event, params);
            }
        });
    }

    public void raiseEventFromDifferentThread(final Object sender, Object container, int taskId, final String event,
            final boolean allowDuringPause, final Object[] params) {
        handler.post(new Runnable() {
            public void run() {
                raiseEvent2(sender, allowDuringPause, event, false, params);
            }
        });
    }

    /** Runs the module's hook sub of that name, if it has one; true when the hook handled it. */
    public boolean runHook(String hook, Object target, Object[] args) {
        if (!subExists(hook))
            return false;
        return Boolean.TRUE.equals(raiseEvent2(target, true, hook, false, args));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        raiseEvent2(null, true, "activity_result", false, requestCode, resultCode, data);
    }

    /** An error that a sub caught: logged. */
    public void setLastException(Exception e) {
        // This stub only logs the error. The real runtime also keeps the exception, so the
        // LastException keyword can return it.
        Log("Error: " + e);
    }

    public static boolean isShellModeRuntimeCheck(BA ba) {
        // This is always false in the stub, so code that checks for the debugger's shell mode
        // never takes that branch. The real runtime answers true when the module runs in the rapid
        // debugger's shell.
        return false;
    }

    public static RuntimeException unchecked(Throwable t) {
        return t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
    }

    public static void LogInfo(String message) {
        Log.i("B4A", message);
    }

    public static void Log(String message) {
        Log.i("B4A", message);
    }

    public static String ObjectToString(Object o) {
        if (o instanceof Double || o instanceof Float)
            return NumberToString(((Number) o).doubleValue());
        return String.valueOf(o);
    }

    public static CharSequence ObjectToCharSequence(Object o) {
        return o instanceof CharSequence ? (CharSequence) o : ObjectToString(o);
    }

    public static String NumberToString(double value) {
        if (value == Math.rint(value) && Math.abs(value) < 1e15)
            return Long.toString((long) value);
        return java.math.BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    public static String NumberToString(int value) {
        return Integer.toString(value);
    }

    public static double ObjectToNumber(Object o) {
        if (o instanceof Number)
            return ((Number) o).doubleValue();
        if (o instanceof Character)
            return (Character) o;
        return Double.parseDouble(String.valueOf(o));
    }

    /** The position of the first value equal to test, or -1; numbers compare by value. */
    public static int switchObjectToInt(Object test, Object... values) {
        for (int i = 0; i < values.length; i++) {
            if (test instanceof Number && values[i] instanceof Number) {
                if (((Number) test).doubleValue() == ((Number) values[i]).doubleValue())
                    return i;
            } else if (test != null && test.equals(values[i]))
                return i;
        }
        return -1;
    }

    public static boolean fastSubCompare(String sub, String upperCaseName) {
        return sub.equalsIgnoreCase(upperCaseName);
    }

    public interface SubDelegator {
        Object SubNotFound = new Object();

        Object callSub(String sub, Object sender, Object[] args) throws Exception;
    }

    public interface IterableList {
        int getSize();

        Object Get(int index);
    }

    /** A sub that can wait (Sleep): resume runs it on from its state. */
    public abstract static class ResumableSub {
        public int state;

        public abstract void resume(BA ba, Object[] result) throws Exception;
    }
}
