/*
 * Plays Android's part for the app under Robolectric. The constructor clears module statics and
 * BA's shared state so each test starts as a new process. start() and launch() build activities
 * and run the looper; run() then advances the main looper in 10 ms steps. After each step it
 * starts or stops the services the app asked for, keeping one controller per service class.
 * follow() opens the activity the app started last, and screen() lists the visible texts of an
 * activity.
 */
package zalrono.mvm.block;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import anywheresoftware.b4a.BA;

/**
 * Plays Android's part for the app under Robolectric: a new process, the launcher's start, the main
 * looper, and the services and activities that the app asks Android to start.
 */
public class Host {
    /**
     * Keyed by class, so starting a running service again only delivers another start command, as
     * Android does.
     */
    final HashMap<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Lets back() find the controller of an activity it is given.
     */
    final HashMap<Activity, ActivityController<? extends Activity>> activities = new HashMap<>();

    /** Module statics back as in a new process, since Robolectric keeps them between tests. */
    Host() throws Exception {
        for (Class<?> c : new Class<?>[] { main.class, tyc.class, principal.class, starter.class, btpair.class,
                analizarsound.class }) {
            for (String f : new String[] { "processBA", "mostCurrent", "previousOne", "afterFirstLayout", "isFirst",
                    "processGlobalsRun" }) {
                try {
                    java.lang.reflect.Field field = c.getDeclaredField(f);
                    field.setAccessible(true);
                    // isFirst becomes true, other boolean flags false, and the rest null. With
                    // processBA null, the next onCreate redoes its one-time setup.
                    field.set(null, f.equals("isFirst") ? Boolean.TRUE : field.getType() == boolean.class ? Boolean.FALSE : null);
                } catch (NoSuchFieldException e) {
                    // not a field of this module
                }
            }
        }
        BA.components.clear();
        BA.applicationContext = RuntimeEnvironment.getApplication();
        // BA.handler outlives tests, so messages posted by an earlier test are dropped here.
        BA.handler.removeCallbacksAndMessages(null);
        // Android prints a device as its full address for apps below target SDK 35 (change 265103382);
        // Robolectric turns on every change it does not know.
        android.compat.Compatibility.setBehaviorChangeDelegate(new android.compat.Compatibility.BehaviorChangeDelegate() {
            public boolean isChangeEnabled(long id) {
                return id != 265103382L;
            }
        });
        // Every sound reports a 500 ms duration and no preparation delay, so playback ends
        // predictably under the looper.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity as Android's launcher would, then runs until the screen settles. */
    Activity launch() {
        return start(new Intent(app(), main.class).setAction(Intent.ACTION_MAIN));
    }

    Activity start(Intent intent) {
        @SuppressWarnings("unchecked")
        ActivityController<? extends Activity> c = Robolectric.buildActivity(
                (Class<? extends Activity>) classOf(intent), intent).setup();
        activities.put(c.get(), c);
        run(50);
        return c.get();
    }

    /** Back on that activity, as Android would: it finishes and goes away. */
    void back(Activity a) {
        a.finish();
        // Robolectric does not run the lifecycle on finish(), so pause, stop and destroy are
        // driven here.
        activities.get(a).pause().stop().destroy();
        run(50);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper for that many milliseconds, starting what the app asked for on the way. */
    void run(long milliseconds) {
        // Runs milliseconds/10 + 1 steps: run(0) still advances 10 ms and run(50) advances 60 ms.
        for (long t = 0; t <= milliseconds; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // Checked after every step, so a service asked for by a timer starts within 10 ms.
            startServices();
        }
    }

    void startServices() {
        Intent i;
        while ((i = shadowOf(app()).getNextStartedService()) != null) {
            ServiceController<? extends Service> c = services.get(classOf(i));
            if (c == null) {
                @SuppressWarnings("unchecked")
                ServiceController<? extends Service> created = Robolectric.buildService(
                        (Class<? extends Service>) classOf(i), i).create();
                c = created;
                services.put(classOf(i), c);
            }
            // Every request, including the first one, is delivered with flags 0 and startId 1.
            c.withIntent(i).startCommand(0, 1);
        }
        // A stopped service is destroyed and forgotten, so a later start creates it anew.
        while ((i = shadowOf(app()).getNextStoppedService()) != null) {
            ServiceController<? extends Service> c = services.remove(classOf(i));
            if (c != null)
                c.destroy();
        }
    }

    /** Opens the activity that the app started last, as Android would. */
    Activity follow() {
        Intent next = null, i;
        // Drains all started activities but keeps only the last one.
        while ((i = shadowOf(app()).getNextStartedActivity()) != null)
            next = i;
        // Returns null when nothing was started or the intent names no component.
        return next == null || next.getComponent() == null ? null : start(next);
    }

    /** The text of each visible view on the activity's screen, in order. */
    static List<String> screen(Activity a) {
        List<String> texts = new ArrayList<>();
        collect(a.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        // A hidden view is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), texts);
    }
}
