/*
 * Robolectric tests that run the whole app against a simulated Bluetooth lock, driven by Host.
 * start() resets the process, writes the TyC entry and launches main. It runs the looper for 1100
 * ms, opens the principal screen that main started and returns that screen's first block. link()
 * makes the lock answer the block's scan and accept its connection. Each test then drives the
 * block through touches, status notifications, drops, screen restarts or rebuilds, and checks what
 * the block shows, writes or scans for.
 */
package zalrono.mvm.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ImageViewWrapper;
import anywheresoftware.b4a.objects.streams.File;

@RunWith(RobolectricTestRunner.class)
public class BlockTest {
    /**
     * Serves both as the lock's address and as the key of its saved entry in the devices file.
     */
    static final String MAC = "00:11:22:33:44:55";
    Host host;
    LockDevice lock;
    principal screen;

    /** The app started as after accepted terms, with a bonded lock; its block. */
    cwblock start() throws Exception {
        return start(true);
    }

    cwblock start(boolean bluetoothOn) throws Exception {
        host = new Host();
        lock = new LockDevice("MVM B\u00b7LOCK_7", MAC);
        // The flag governs both the adapter and BLE scanning, so "off" also leaves no scan
        // possible.
        shadowOf(lock.adapter).setEnabled(bluetoothOn);
        shadowOf(lock.adapter).setBleScanAlwaysAvailable(bluetoothOn);
        main.initializeProcessGlobals();
        // Written before host.launch() so the launched app finds the entry already there.
        fichero._appendentry(null, main._prefixpath, "TyC", "x");
        host.launch();
        // 1100 ms of looper time lets main get as far as starting principal, which follow() then
        // opens.
        host.run(1100);
        screen = (principal) host.follow();
        return (cwblock) screen._bloques.Get(0);
    }

    cwblock connect() throws Exception {
        cwblock block = start();
        link();
        return block;
    }

    /** The lock answers the block's scan and takes its connection. */
    void link() {
        // Advertising must be seen by a running scan. The test then allows 50 ms for the scan
        // result and 200 ms for the connection to settle.
        assertTrue(lock.advertise());
        host.run(50);
        lock.accept();
        host.run(200);
    }

    /**
     * Compares pixels with a freshly loaded copy of the asset, so the icon is judged by its image,
     * not by object identity.
     */
    static boolean shows(ImageViewWrapper icon, String asset) throws Exception {
        Bitmap b = ((BitmapDrawable) icon.getObject().getDrawable()).getBitmap();
        return b.sameAs(Common.LoadBitmap(File.getDirAssets(), asset).getObject());
    }

    @Test
    public void aBondedLockConnectsShowsItsBatteryAndOpens() throws Exception {
        cwblock block = connect();
        assertTrue(block.connected);
        assertTrue(shows(block.batteryIcon, "bateria_verde.png"));
        host.run(1000);
        // MotionEvent.obtain(downTime, eventTime, action, x, y, metaState): action 0 is
        // ACTION_DOWN and 1 is ACTION_UP, both at (5, 5), so this is a full tap.
        block.greenPanel.getObject().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 5, 5, 0));
        block.greenPanel.getObject().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 1, 5, 5, 0));
        // The press is not written at once; the next 1000 ms let a tick send it.
        host.run(1000);
        assertEquals("S00002", lock.lastWritten());
    }

    @Test
    public void withBluetoothOffTheScreenClosesAndOnceItIsOnANamelessLockIsFoundByItsDeviceName() throws Exception {
        // The first launch with Bluetooth off ends with the screen closing, so the test backs out
        // and launches again.
        start(false);
        host.back(screen);
        host.launch();
        host.run(1100);
        screen = (principal) host.follow();
        cwblock block = (cwblock) screen._bloques.Get(0);
        shadowOf(lock.adapter).setEnabled(true);
        // Announces the adapter change, so the block can start scanning once Bluetooth is on.
        host.app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        host.run(10);
        // Makes the lock advertise without its name in the record, so the block has to match it by
        // the device name.
        lock.nameInRecord = false;
        link();
        assertTrue(block.connected);
    }

    @Test
    public void onlyMatchingBondedDevicesGetABlockAndItsSavedEntryIsReadBack() throws Exception {
        host = new Host();
        lock = new LockDevice("MVM B\u00b7LOCK_7", MAC);
        // Two bonded devices, but only the one named like a lock should get a block.
        shadowOf(lock.adapter).setBondedDevices(new HashSet<>(Arrays.asList(lock.device,
                lock.adapter.getRemoteDevice("66:77:88:99:AA:BB"))));
        main.initializeProcessGlobals();
        fichero._appendentry(null, main._prefixpath, "TyC", "x");
        // Nine saved fields joined with main._separator. The last one, "Puerta", is shown as the
        // title before any connection.
        fichero._setentry(null, main.devicesFile, MAC, String.join(main._separator, "M", "D", "H", "F", "S", "-60",
                "3200", "X", "Puerta"));
        host.launch();
        host.run(1100);
        screen = (principal) host.follow();
        assertEquals(1, screen._bloques.getSize());
        cwblock block = (cwblock) screen._bloques.Get(0);
        assertEquals("Puerta", block._lbltitulo.getText());
        link();
        // After linking, the first five fields and the 3200 hold values the lock reported
        // (ZALRONO, BLOCK-1, HW-2, 3.1, SW-4, 3400), while -60, X and Puerta keep their saved
        // values.
        assertEquals("ZALRONO#|#BLOCK-1#|#HW-2#|#3.1#|#SW-4#|#-60#|#3400#|#X#|#Puerta",
                fichero._loadentries(null, main.devicesFile).Get(MAC));
    }

    @Test
    public void statusCodesSetTheButtonsAndAFaultShowsTheOrangeBar() throws Exception {
        cwblock block = connect();
        // Each row pairs a status code with the two button images it should leave visible. Codes
        // starting A, C, N and E select led or plain images for the green and red buttons, and the
        // blue bar stays visible throughout.
        String[][] cases = { { "AN", "greenActLed", "redAct" }, { "CN", "greenAct", "redActLed" },
                { "NN", "greenAct", "redAct" }, { "EN", "greenActLed", "redActLed" } };
        for (String[] c : cases) {
            lock.notifyStatus(c[0]);
            host.run(10);
            // Reads the public view field named in the table by reflection, so one loop covers all
            // four cases.
            assertTrue(c[0], ((ImageViewWrapper) cwblock.class.getField(c[1]).get(block)).getVisible());
            assertTrue(c[0], ((ImageViewWrapper) cwblock.class.getField(c[2]).get(block)).getVisible());
            assertTrue(block.barraAzul.getVisible());
        }
        // An A as the second letter reports a fault: the orange bar replaces the blue one.
        lock.notifyStatus("NA");
        host.run(10);
        assertTrue(block.barraNaranja.getVisible());
        assertFalse(block.barraAzul.getVisible());
    }

    @Test
    public void theRefreshCycleWritesS00001AndAPressGoesOutOnTheNextTick() throws Exception {
        cwblock block = connect();
        // The periodic S00001 write is not yet seen after 4000 ms but has come by the 5000 ms
        // mark.
        host.run(4000);
        assertFalse("S00001".equals(lock.lastWritten()));
        host.run(1000);
        assertEquals("S00001", lock.lastWritten());
        // Sound mode 2 makes the red press play closeSound2 rather than closeSound.
        globals._soundmode = 2;
        // Action 0 is the down and 1 the up; the resulting S00004 goes out on the next tick.
        block._panrojo_touch(0, 1, 1);
        assertTrue(block.closeSound2.getObject().isPlaying());
        assertFalse(block.closeSound.getObject().isPlaying());
        block._panrojo_touch(1, 1, 1);
        host.run(1000);
        assertEquals("S00004", lock.lastWritten());
        // With redAct hidden, a red press leaves S00000 pending instead.
        block.redAct.setVisible(false);
        block._panrojo_touch(0, 1, 1);
        assertEquals("S00000", block.pendingCommand);
    }

    @Test
    public void batteryIconFollowsTheLevelInMillivoltsAndInPercent() throws Exception {
        cwblock block = start();
        // Millivolt thresholds: 0 gives the discharged icon, up to 3150 red, 3250 orange, 3350
        // yellow, and 3351 or more green.
        Object[][] cases = { { 0, "bateria_des.png" }, { 3150, "bateria_rojo.png" }, { 3250, "bateria_naranja.png" },
                { 3350, "bateria_amarillo.png" }, { 3351, "bateria_verde.png" } };
        for (Object[] c : cases) {
            block.updateBatteryIcon((Integer) c[0]);
            assertTrue(c[1].toString(), shows(block.batteryIcon, (String) c[1]));
        }
        // Once a low limit is set, the same call reads the value as a percentage: 25 red, 50
        // orange, 75 yellow, 76 green.
        block.setBatteryLowLimit(20);
        Object[][] percent = { { 25, "bateria_rojo.png" }, { 50, "bateria_naranja.png" }, { 75, "bateria_amarillo.png" },
                { 76, "bateria_verde.png" } };
        for (Object[] c : percent) {
            block.updateBatteryIcon((Integer) c[0]);
            assertTrue(c[1].toString(), shows(block.batteryIcon, (String) c[1]));
        }
    }

    /**
     * Counts registered BLE scan callbacks, so 0 means no scan is running.
     */
    int scans() {
        return shadowOf(lock.adapter.getBluetoothLeScanner()).getScanCallbacks().size();
    }

    @Test
    public void anUnexpectedDropScansAgainButTheUserAndTheMenuDoNot() throws Exception {
        cwblock block = connect();
        assertEquals(0, scans());
        // An unexpected drop starts exactly one scan.
        lock.drop();
        host.run(10);
        assertFalse(block.connected);
        assertEquals(1, scans());
        link();
        // A disconnect the user asks for starts no scan and shows the grey bar.
        block._estadoblock("OFF");
        host.run(200);
        assertEquals(0, scans());
        assertTrue(block.barraGris.getVisible());
        block.startScan();
        link();
        // Opening the menu starts no scan, and closing it starts one; a later drop still leaves
        // one callback, not two.
        block.miniMenuIcon.getObject().performClick();
        host.run(300);
        assertEquals(0, scans());
        // A block with no title is shown in the menu as "(Sin nombre)".
        assertEquals("(Sin nombre)", screen._lblmenutitulo.getText());
        screen._lblmenucerrar.getObject().performClick();
        host.run(10);
        assertEquals(1, scans());
        link();
        lock.drop();
        host.run(10);
        assertEquals(1, scans());
    }

    @Test
    public void aScreenOpenedAgainConnectsItsBlockOnceTheClosedOneLetGoOfTheLock() throws Exception {
        cwblock old = connect();
        // Backing out must disconnect the old block and close its GATT, or the new screen's block
        // could not connect to the lock.
        host.back(screen);
        assertFalse(old.connected);
        assertTrue(shadowOf(lock.gatt()).isClosed());
        host.launch();
        host.run(1100);
        screen = (principal) host.follow();
        cwblock block = (cwblock) screen._bloques.Get(0);
        link();
        host.run(1000);
        // Calls the touch handler directly with down then up, the same path as the tap in the
        // first test.
        block._panverde_touch(0, 1, 1);
        block._panverde_touch(1, 1, 1);
        host.run(1000);
        assertEquals("S00002", lock.lastWritten());
    }

    @Test
    public void theBatteryIconReachesTheOwnerAndTheTimeoutClosesTheApp() throws Exception {
        cwblock block = connect();
        final StringBuilder calls = new StringBuilder();
        // Records each sub name the block raises, standing in for the block's owner.
        class Owner extends B4AClass.ImplB4AClass implements BA.SubDelegator {
            public Object callSub(String sub, Object sender, Object[] args) {
                calls.append(sub);
                return "";
            }
        }
        block.eventTarget = new Owner();
        block.eventName = "Blk";
        block.batteryIcon.getObject().performClick();
        // The event name is the block's eventName followed by "_BateriaClick".
        assertEquals("Blk_BateriaClick", calls.toString());
        // With a 500 ms timeout the screen is not finishing after 400 ms but is after 600 ms.
        Common.CallSubNew2(screen.processBA, principal.class, "SetTimeOutApp", 500);
        host.run(400);
        assertFalse(screen.isFinishing());
        host.run(200);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRebuiltBlockReusesTheManagerOfItsMacAndGetsItsEventsAndTitle() throws Exception {
        cwblock old = start();
        clblemanager manager = old.bleManager;
        old.setTitle("Portal");
        // Saved before the rebuild so the new block can read the title back.
        old.saveDeviceInfo();
        principal._reanudarbloques();
        cwblock rebuilt = (cwblock) screen._bloques.Get(0);
        // The rebuilt block is a new object but shares the manager kept for its MAC.
        assertTrue(rebuilt != old && rebuilt.bleManager == manager);
        assertEquals("Portal", rebuilt._lbltitulo.getText());
        link();
        assertTrue(rebuilt.connected);
        // After linking, only the rebuilt block reports the connection, so the shared manager's
        // events go to it alone.
        assertFalse(old.connected);
    }
}
