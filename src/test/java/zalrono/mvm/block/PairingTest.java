/*
 * Drives the app's pairing flow on the main screen with the simulated lock. It feeds the app
 * Android's pairing and bond-state broadcasts, and decoded PIN values from the sound service. The
 * constructor runs again for every test and launches the app with the terms already recorded, so
 * the splash leads to principal. Helpers then broadcast intents and run the looper. Others read
 * back the text log, the status colour, and the static fields of principal, starter and
 * analizarsound that the flow shares.
 */
package zalrono.mvm.block;

import static android.bluetooth.BluetoothDevice.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PairingTest {
    final Host host = new Host();
    final LockDevice lock = new LockDevice("MVM B\u00b7LOCK_7", "00:11:22:33:44:55");
    principal screen;

    public PairingTest() throws Exception {
        host.launch();
        // A TyC entry makes the start skip the terms screen and open principal.
        fichero._appendentry(null, main._prefixpath, "TyC", "x");
        // 1100 ms lets the splash finish before follow picks up the next activity.
        host.run(1100);
        screen = (principal) host.follow();
    }

    void request(Integer key) {
        // Without a key the request carries no EXTRA_PAIRING_KEY, which is the keyless case the
        // tests compare with a keyed one.
        Intent i = new Intent(ACTION_PAIRING_REQUEST).putExtra(EXTRA_DEVICE, lock.device).putExtra(EXTRA_PAIRING_VARIANT, 2);
        send(key == null ? i : i.putExtra(EXTRA_PAIRING_KEY, key));
    }

    void bond(int previous, int state, int reason) {
        // previous and state are BluetoothDevice bond states: 10 none, 11 bonding, 12 bonded. So
        // bond(11, 10, 9) is a failed bonding attempt with reason 9.
        Intent i = new Intent(ACTION_BOND_STATE_CHANGED).putExtra(EXTRA_DEVICE, lock.device)
                .putExtra(EXTRA_PREVIOUS_BOND_STATE, previous).putExtra(EXTRA_BOND_STATE, state);
        // A reason of 0 leaves the reason extra out.
        send(reason == 0 ? i : i.putExtra("android.bluetooth.device.extra.REASON", reason));
    }

    void send(Intent i) {
        host.app().sendBroadcast(i);
        // Running the looper for 50 ms delivers the broadcast to the app's receivers before the
        // test checks anything.
        host.run(50);
    }

    String log() throws Exception {
        File f = new File(main._internaldir, "MVMTemp.txt");
        // An absent log reads as an empty string, so a test can assert that nothing was logged.
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
    }

    int xivato() {
        // Reads the background colour of principal's _lblxivato, which the flow turns yellow while
        // bonding and green once the bonded lock is seen.
        return ((ColorDrawable) screen._lblxivato.getObject().getBackground()).getColor();
    }

    void startPinService() {
        host.app().startService(new Intent(host.app(), analizarsound.class));
        host.run(50);
    }

    /** A decoded value, as the sound analysis hands it on (step 0) with each block of samples. */
    void pin(double value) {
        analizarsound._pinvalue = value;
        analizarsound._pinstep = 0;
        // The event carries no samples, so only _pinvalue and _pinstep, set just above, steer the
        // handler.
        analizarsound.processBA.raiseEvent(null, "crs1_newdata", new short[0], 0);
    }

    @Test
    public void aPinValueReachesTheLabelAndARedToastAtTheTop() throws Exception {
        startPinService();
        pin(1234);
        // 1234 is shown zero-padded to six digits.
        assertEquals("001234", screen._lblpasskey.getText());
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("PIN: 001234", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, toast.getGravity());
        assertEquals(Color.RED, ((GradientDrawable) toast.getView().getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void aKeylessPairingFailsWithoutLescThenListensForThePinAndBonds() throws Exception {
        request(null);
        // A keyless request is logged with an all-zero passkey and sets _bondstate2 to 1.
        assertTrue(log().endsWith("PassKey=000000\n"));
        assertEquals(1, principal._bondstate2);
        // The failure that follows a keyless request moves _bondstate2 to 2 and shows the NoLESC
        // dialog.
        bond(11, 10, 9);
        assertEquals(2, principal._bondstate2);
        assertEquals("NoLESC", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // A second keyless request now starts analizarsound to listen for the PIN.
        request(null);
        assertTrue(host.services.containsKey(analizarsound.class));
        bond(10, 11, 0);
        assertEquals("VINCULANDO...", ShadowToast.getTextOfLatestToast());
        assertEquals(Color.YELLOW, xivato());
        assertTrue(log().endsWith("MAC=00:11:22:33:44:55#|#Vinculado=false\n"));
        // The current block is kept so the test can show that bonding replaces it.
        Object block = screen._bloques.Get(0);
        // On bonding, the PIN service stops, pairing ends and the first entry in _bloques becomes
        // a new object.
        bond(11, 12, 0);
        assertFalse(host.services.containsKey(analizarsound.class));
        assertFalse(starter._pairingstarted);
        assertNotSame(block, screen._bloques.Get(0));
        // A true result means a scan is running again after bonding.
        assertTrue(lock.advertise());
        assertEquals(Color.GREEN, xivato());
        assertTrue(log().endsWith("Vinculado=true\n"));
        assertFalse(host.services.containsKey(btpair.class));
    }

    @Test
    public void aKeyedPairingThatFailsIsNotPaired() throws Exception {
        request(1234);
        // The keyed request logs exactly one line with the key padded to six digits, and it leaves
        // _bondstate2 at 0.
        assertEquals("MAC=00:11:22:33:44:55#|#PassKey=001234\n", log());
        assertEquals(0, principal._bondstate2);
        bond(11, 10, 9);
        // With _bondstate2 at 0, a failure shows no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        principal._bondstate2 = 2; // btpair itself never gets here after a key
        bond(11, 10, 9);
        assertEquals("NoEmparejado", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void theSearchTimerEndsTheSearchAndTheMonitorThenStopsAtOnce() throws Exception {
        assertTrue(starter._pairingstarted);
        // Sixty seconds on the main looper outlast the search timer, which clears _pairingstarted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertFalse(starter._pairingstarted);
        request(1234);
        // Once the search has ended, a pairing request is not logged and btpair is not started.
        assertEquals("", log());
        assertFalse(host.services.containsKey(btpair.class));
    }

    @Test
    public void aRepeatedValueConfirmsThePinAndADifferentOneDoesNot() throws Exception {
        startPinService();
        pin(1234);
        // A second value that differs from the first blanks both the label and the toast with
        // dashes.
        pin(5678);
        assertEquals("-----", screen._lblpasskey.getText());
        assertEquals("PIN: ------", ShadowToast.getTextOfLatestToast());
        // Repeating the first value confirms the PIN; after that, 999 leaves the label unchanged.
        pin(1234);
        assertEquals("001234", screen._lblpasskey.getText());
        assertTrue(analizarsound._pinconfirmed);
        pin(999);
        assertEquals("001234", screen._lblpasskey.getText());
    }

    @Test
    public void placeholderStepsUpToTheLastSlotWrapToTheFirst() throws Exception {
        startPinService();
        pin(1234);
        // Steps 1 to 3 carry no new value. Afterwards 5678 shows at once, unlike the differing
        // value in the previous test, which brought dashes.
        for (int step = 1; step <= 3; step++) {
            analizarsound._pinstep = step;
            analizarsound.processBA.raiseEvent(null, "crs1_newdata", new short[0], 0);
        }
        pin(5678);
        assertEquals("005678", screen._lblpasskey.getText());
    }
}
