// Stand-in for the visual tool's BLE library, driving Android's BluetoothGatt. Events, raised on the
// main looper: <event>_StateChanged (state; also once at Initialize), _Connected (service ids),
// _DataAvailable (service id, map of characteristic id to bytes), _Disconnected, _WriteComplete
// (characteristic id, status); Disconnected only when the link drops, not on Disconnect. One GATT
// operation runs at a time; the others wait in a queue.
package anywheresoftware.b4a.objects;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.UUID;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;

public class BleManager2 {
    public static final int STATE_POWERED_OFF = BluetoothAdapter.STATE_OFF;
    public static final int STATE_POWERED_ON = BluetoothAdapter.STATE_ON;
    public static final int STATE_UNSUPPORTED = -1;
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BA ba;
    private String eventName;
    private BluetoothAdapter blueAdapter;
    private final HashMap<String, BluetoothDevice> devices = new HashMap<String, BluetoothDevice>();
    private BluetoothGatt gatt;
    private final ArrayDeque<Runnable> operations = new ArrayDeque<Runnable>();
    private boolean busy;
    /** The values read for each service whose ReadData is running, and how many reads are left. */
    private final HashMap<UUID, Map> reading = new HashMap<UUID, Map>();
    private final HashMap<UUID, Integer> readsLeft = new HashMap<UUID, Integer>();

    public void Initialize(BA ba, String eventName) {
        this.ba = ba;
        this.eventName = eventName.toLowerCase(BA.cul);
        BluetoothManager manager = (BluetoothManager) BA.applicationContext.getSystemService(Context.BLUETOOTH_SERVICE);
        blueAdapter = manager == null ? null : manager.getAdapter();
        BA.applicationContext.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                raise("_statechanged", getState());
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), Context.RECEIVER_EXPORTED);
        raise("_statechanged", getState());
    }

    private void raise(String event, Object... params) {
        ba.raiseEventFromDifferentThread(this, null, 0, eventName + event, false, params);
    }

    public int getState() {
        if (blueAdapter == null)
            return STATE_UNSUPPORTED;
        return blueAdapter.isEnabled() ? STATE_POWERED_ON : STATE_POWERED_OFF;
    }

    public void Connect2(String address, boolean autoConnect) {
        BluetoothDevice device = devices.containsKey(address) ? devices.get(address) : blueAdapter.getRemoteDevice(address);
        operations.clear();
        busy = false;
        gatt = device.connectGatt(BA.applicationContext, autoConnect, callback, BluetoothDevice.TRANSPORT_LE);
    }

    public void Disconnect() {
        BluetoothGatt link = gatt;
        gatt = null;
        if (link != null) {
            link.disconnect();
            link.close();
        }
    }

    private static UUID uuid(String id) {
        return UUID.fromString(id.length() == 4 ? "0000" + id + "-0000-1000-8000-00805f9b34fb" : id);
    }

    private BluetoothGattService service(String serviceId) {
        return gatt == null ? null : gatt.getService(uuid(serviceId));
    }

    /** Reads every readable characteristic of the service; one DataAvailable event brings them all. */
    public void ReadData(String serviceId) {
        BluetoothGattService s = service(serviceId);
        java.util.ArrayList<BluetoothGattCharacteristic> readable = new java.util.ArrayList<BluetoothGattCharacteristic>();
        for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
            if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0)
                readable.add(c);
        }
        Map values = new Map();
        values.Initialize();
        reading.put(s.getUuid(), values);
        readsLeft.put(s.getUuid(), readable.size());
        for (BluetoothGattCharacteristic c : readable)
            read(c);
    }

    public void ReadData2(String serviceId, String characteristicId) {
        read(service(serviceId).getCharacteristic(uuid(characteristicId)));
    }

    private void read(final BluetoothGattCharacteristic c) {
        queue(new Runnable() {
            public void run() {
                if (!gatt.readCharacteristic(c))
                    done();
            }
        });
    }

    public void WriteData(String serviceId, String characteristicId, final byte[] data) {
        final BluetoothGattCharacteristic c = service(serviceId).getCharacteristic(uuid(characteristicId));
        queue(new Runnable() {
            public void run() {
                if (gatt.writeCharacteristic(c, data, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) != BluetoothGatt.GATT_SUCCESS)
                    done();
            }
        });
    }

    private void queue(Runnable operation) {
        operations.add(operation);
        next();
    }

    private void next() {
        if (busy || gatt == null || operations.isEmpty())
            return;
        busy = true;
        operations.poll().run();
    }

    private void done() {
        busy = false;
        next();
    }

    private void dataAvailable(BluetoothGattCharacteristic c, byte[] value) {
        UUID service = c.getService().getUuid();
        Map values = reading.get(service);
        if (values == null) {
            values = new Map();
            values.Initialize();
            values.Put(c.getUuid().toString(), value);
            raise("_dataavailable", service.toString(), values);
            return;
        }
        values.Put(c.getUuid().toString(), value);
        readsLeft.put(service, readsLeft.get(service) - 1);
        if (readsLeft.get(service) <= 0) {
            reading.remove(service);
            raise("_dataavailable", service.toString(), values);
        }
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && g == gatt) {
                gatt.close();
                gatt = null;
                raise("_disconnected");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            List ids = new List();
            ids.Initialize();
            for (BluetoothGattService s : g.getServices()) {
                ids.Add(s.getUuid().toString());
                for (final BluetoothGattCharacteristic c : s.getCharacteristics()) {
                    if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0)
                        continue;
                    g.setCharacteristicNotification(c, true);
                    final BluetoothGattDescriptor d = c.getDescriptor(CLIENT_CONFIG);
                    if (d != null)
                        queue(new Runnable() {
                            public void run() {
                                if (gatt.writeDescriptor(d, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) != BluetoothGatt.GATT_SUCCESS)
                                    done();
                            }
                        });
                }
            }
            raise("_connected", ids);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            done();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            dataAvailable(c, value);
            done();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            dataAvailable(c, value);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            raise("_writecomplete", c.getUuid().toString(), status);
            done();
        }
    };
}
