/*
 * Runs the app's start-up as a person would see it and prints each screen's texts through
 * Host.screen, asserting nothing. System properties choose the path. accepted sets up the lock and
 * a recorded acceptance before launch, and walk pages through the terms with
 * TermsTest.readAndAccept. When both the lock and principal are present, it connects the lock and
 * presses the open panel.
 */
package zalrono.mvm.block;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric and prints what each screen shows; not a test (left out of the
 * default run). mvn test -Dtest=StartApp -Daccepted=true starts it as an install whose terms were accepted,
 * with a lock played by LockDevice, and presses the lock's open button; -Dwalk=true reads and accepts
 * the terms.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Host host = new Host();
        LockDevice lock = null;
        // The lock and the TyC entry are set up before launch, so the app starts with the device
        // bonded and the terms already recorded.
        if (Boolean.getBoolean("accepted")) {
            lock = new LockDevice("MVM B\u00b7LOCK_7", "00:11:22:33:44:55");
            main.initializeProcessGlobals();
            fichero._appendentry(null, main._prefixpath, "TyC", "2026.12.16 at 10:00:00");
        }
        show(host.launch());
        host.run(1100);
        Activity screen = host.follow();
        host.run(300);
        show(screen);
        // -Dwalk=true: reads each page of the terms to its end and accepts it, as a user would.
        while (Boolean.getBoolean("walk") && screen instanceof tyc && !screen.isFinishing()) {
            TermsTest.readAndAccept(host, (tyc) screen);
            show(screen);
        }
        // Accepting the last page finishes the terms screen, so follow picks up the activity that
        // screen started.
        if (Boolean.getBoolean("walk") && screen.isFinishing()) {
            screen = host.follow();
            show(screen);
        }
        if (lock != null && screen instanceof principal) {
            // The lock advertises to the app's scan and the app gets 100 ms to connect. Then the
            // lock accepts, and 1500 ms let the app finish setting up the link before the block is
            // read.
            lock.advertise();
            host.run(100);
            lock.accept();
            host.run(1500);
            show(screen);
            cwblock block = (cwblock) ((principal) screen)._bloques.Get(0);
            System.out.println("block " + block._lbltitulo.getText() + ": connected " + block.connected + ", battery "
                    + block.batteryLevel);
            View open = block.greenPanel.getObject();
            // A down event followed by an up event at (5, 5) makes a tap on the open panel.
            open.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
            open.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
            // After 1100 ms, the printed value is the last thing the app wrote to the command
            // characteristic, or null if it wrote nothing.
            host.run(1100);
            System.out.println("open pressed; the lock received " + lock.lastWritten());
        }
    }

    private static void show(Activity a) {
        System.out.println("== " + a.getClass().getSimpleName() + ": " + String.join(" | ", Host.screen(a)).replace("\n", " "));
    }
}
