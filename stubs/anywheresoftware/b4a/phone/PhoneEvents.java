// Stand-in for the visual tool's Phone library: raises <event>_BatteryChanged (level, scale,
// plugged, intent) from Android's battery broadcast.
package anywheresoftware.b4a.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.IntentWrapper;

public class PhoneEvents {
    public void Initialize(final BA ba, String eventName) {
        final String event = eventName.toLowerCase(BA.cul) + "_batterychanged";
        // Only the battery broadcast is handled here; the library's PhoneEvents also raises
        // others, such as ScreenOff.
        BA.applicationContext.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                IntentWrapper iw = new IntentWrapper();
                iw.setObject(intent);
                ba.raiseEvent(this, event, intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0),
                        intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0),
                        intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0, iw);
            }
        }, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }
}
