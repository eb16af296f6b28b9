/*
 * Simulates the lock a test pairs with, entirely through Robolectric's shadows of the Bluetooth
 * adapter, device and GATT connection. The constructor sets up the adapter, the bond and the two
 * GATT services. A test then calls advertise so that a running scan sees the lock, and accept once
 * the app has opened a connection. After that, notifyStatus, lastWritten and drop act on that
 * link. Every method after advertise reaches the app through gatt(), the most recent connection
 * the app made to the device.
 */
package zalrono.mvm.block;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;

/**
 * The lock device's stand-in: a bonded BLE lock played through Robolectric's Bluetooth shadows. It
 * advertises its name, offers the device information service (180a) and the lock's own service
 * (status aa02, battery aa04, commands aa01), sends status notifications and keeps what is written.
 */
public class LockDevice {
    /**
     * Suffix of the Bluetooth base UUID; prefixing 0000 and a 16-bit id gives the full UUID of a
     * standard service, characteristic or descriptor.
     */
    static final String BASE = "-0000-1000-8000-00805f9b34fb";
    final String name, mac;
    final BluetoothAdapter adapter;
    final BluetoothDevice device;
    final BluetoothGattService info = new BluetoothGattService(UUID.fromString("0000180a" + BASE), 0);
    final BluetoothGattService lock = new BluetoothGattService(uuid("aa00"), 0);
    final BluetoothGattCharacteristic command, status, battery;
    /**
     * When false, advertise sends only a flags structure, so the app sees a scan result without a
     * name.
     */
    boolean nameInRecord = true;

    /**
     * Builds the lock's own 128-bit UUIDs by placing a four-character id after da03, so aa00 is
     * the service and aa01, aa02 and aa04 are its characteristics.
     */
    static UUID uuid(String id) {
        return UUID.fromString("da03" + id + "-aa98-46f2-a5b6-7cf00046d21f");
    }

    /** A lock bonded to the phone, with Bluetooth on and the location permission granted. */
    LockDevice(String name, String mac) {
        this.name = name;
        this.mac = mac;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        // The bonded set holds only this device, so the adapter reports exactly one paired device,
        // the lock.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        String[][] infos = { { "2a29", "ZALRONO" }, { "2a24", "BLOCK-1" }, { "2a27", "HW-2" }, { "2a26", "FW-REV 3.1" },
                { "2a28", "SW-4" } };
        // Each pair is a standard 16-bit characteristic id under service 180a, together with the
        // text it reads back.
        for (String[] i : infos)
            info.addCharacteristic(characteristic(UUID.fromString("0000" + i[0] + BASE), i[1],
                    BluetoothGattCharacteristic.PROPERTY_READ));
        // command starts empty and is write-only; whatever the app writes to it is read back
        // through lastWritten.
        command = characteristic(uuid("aa01"), "", BluetoothGattCharacteristic.PROPERTY_WRITE);
        // status starts as NN and can notify, so characteristic() gives it the 2902 descriptor
        // used to turn notifications on.
        status = characteristic(uuid("aa02"), "NN",
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        battery = characteristic(uuid("aa04"), "3400", BluetoothGattCharacteristic.PROPERTY_READ);
        lock.addCharacteristic(command);
        lock.addCharacteristic(status);
        lock.addCharacteristic(battery);
    }

    private static BluetoothGattCharacteristic characteristic(UUID id, String value, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(id, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        // Values are stored as UTF-8 bytes, so a read returns exactly the characters given here.
        c.setValue(value.getBytes(StandardCharsets.UTF_8));
        // Only notifying characteristics get the client configuration descriptor (2902); read-only
        // and write-only characteristics have none.
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0)
            c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902" + BASE),
                    BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ));
        return c;
    }

    /** Sends one advertisement (its name, or only flags) to every running scan; false when nobody scans. */
    boolean advertise() {
        byte[] nameBytes = nameInRecord ? name.getBytes(StandardCharsets.UTF_8) : new byte[] { 6 };
        // The record is one AD structure: a length byte covering the type and the data, the type
        // byte, then the data. For MVM B·LOCK_7 the middle dot takes two UTF-8 bytes, so the name
        // is 13 bytes, the record is 15 and record[0] is 14. Without the name the record is three
        // bytes.
        byte[] record = new byte[nameBytes.length + 2];
        record[0] = (byte) (nameBytes.length + 1);
        // 0x09 marks a complete local name and 0x01 a flags structure.
        record[1] = (byte) (nameInRecord ? 0x09 : 0x01);
        System.arraycopy(nameBytes, 0, record, 2, nameBytes.length);
        // Signal strength is fixed at -60 and the timestamp at 0.
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), -60, 0);
        // The callbacks are copied first, so a callback that starts or stops a scan while handling
        // the result does not change the collection being iterated.
        ArrayList<ScanCallback> scans = new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks());
        for (ScanCallback c : scans)
            c.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        return !scans.isEmpty();
    }

    BluetoothGatt gatt() {
        java.util.List<BluetoothGatt> all = shadowOf(device).getBluetoothGatts();
        // Returns the connection the app made most recently, or null when the app has never
        // connected; the methods below expect a connection to exist.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** Takes the phone's connection: the services become discoverable and the link comes up. */
    void accept() {
        // The services are added before the connection is reported, so they are in place by the
        // time the app learns of the link.
        shadowOf(gatt()).addDiscoverableService(info);
        shadowOf(gatt()).addDiscoverableService(lock);
        // Lets the app turn on notifications for status, which notifyStatus then delivers.
        shadowOf(gatt()).allowCharacteristicNotification(status);
        shadowOf(gatt()).notifyConnection(mac);
    }

    /** A status notification (two characters) on aa02. */
    void notifyStatus(String value) {
        status.setValue(value.getBytes(StandardCharsets.UTF_8));
        // Calls the app's GATT callback directly with the new value, in the way a notification
        // would arrive.
        shadowOf(gatt()).getGattCallback().onCharacteristicChanged(gatt(), status, status.getValue());
    }

    String lastWritten() {
        byte[] b = shadowOf(gatt()).getLatestWrittenBytes();
        // Returns null when the app has written nothing on this connection.
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    /** The link drops from the lock's side. */
    void drop() {
        shadowOf(gatt()).notifyDisconnection(mac);
    }
}
