// Stand-in for the visual tool's Serial library: only the list of bonded Bluetooth devices.
package anywheresoftware.b4a.objects;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.Map;

public class Serial {
    private BluetoothAdapter adapter;

    /**
     * Ignores the event name here; the library's Serial uses it to raise its Connected event.
     */
    public void Initialize(String eventName) {
        adapter = ((BluetoothManager) BA.applicationContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** The bonded devices: name to MAC address. */
    public Map GetPairedDevices() {
        Map paired = new Map();
        paired.Initialize();
        for (BluetoothDevice d : adapter.getBondedDevices())
            paired.Put(d.getName(), d.getAddress());
        return paired;
    }
}
