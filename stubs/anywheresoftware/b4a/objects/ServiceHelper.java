// Stand-in for the visual tool's runtime: what service and activity modules ask of the runtime
// when they start: the starter service runs first, a receiver's intent is unwrapped for the service.
package anywheresoftware.b4a.objects;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

public class ServiceHelper {
    private final Service service;
    private static final ArrayList<Runnable> waiting = new ArrayList<Runnable>();

    public ServiceHelper(Service service) {
        this.service = service;
        BA.applicationContext = service.getApplicationContext();
        BA.components.put(service, true);
    }

    public static void init() {
        waiting.clear();
    }

    public void StopAutomaticForeground() {
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
    }

    public static class StarterHelper {
        /** Starts the app's starter service when it is not running yet; the activity goes on at once. */
        public static boolean startFromActivity(Activity activity, BA processBA, Runnable waitForLayout,
                boolean isService) {
            try {
                Class<?> starter = Class.forName(activity.getPackageName() + ".starter");
                BA starterBA = (BA) starter.getField("processBA").get(null);
                if (starterBA == null || starterBA.isActivityPaused())
                    activity.startService(new Intent(activity, starter));
            } catch (ReflectiveOperationException e) {
                BA.LogInfo("no starter service: " + e);
            }
            return true;
        }

        public static boolean startFromServiceCreate(BA processBA, boolean isStarter) {
            return processBA != null;
        }

        public static boolean onStartCommand(BA processBA, Runnable handleStart) {
            handleStart.run();
            return true;
        }

        public static void addWaitForLayout(Runnable r) {
            waiting.add(r);
            BA.handler.post(r);
        }

        public static void removeWaitForLayout() {
            if (!waiting.isEmpty())
                waiting.remove(0);
        }

        /** The intent that started the service; a receiver's intent travels as an extra. */
        public static IntentWrapper handleStartIntent(Intent intent, ServiceHelper helper, BA processBA) {
            IntentWrapper iw = new IntentWrapper();
            if (intent != null && intent.hasExtra("b4a_internal_intent"))
                intent = (Intent) intent.getParcelableExtra("b4a_internal_intent");
            iw.setObject(intent);
            return iw;
        }

        public static void startServiceFromReceiver(Context context, Intent in, boolean foreground,
                Class<?> baClass) {
            // Ignores foreground and baClass and starts the intent as given, so the service is
            // never started in the foreground here, unlike the library's helper, which can start
            // it as a foreground service when foreground is set.
            context.startService(in);
        }
    }
}
