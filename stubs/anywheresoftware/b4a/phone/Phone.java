// Stand-in for the visual tool's Phone library: the SDK version and the keep-alive wake lock.
package anywheresoftware.b4a.phone;

import android.os.Build;
import android.os.PowerManager;

public class Phone {
    public int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static class PhoneWakeState {
        static PowerManager.WakeLock keepAlive;

        public static void ReleaseKeepAlive() {
            if (keepAlive != null && keepAlive.isHeld())
                keepAlive.release();
            keepAlive = null;
        }
    }
}
