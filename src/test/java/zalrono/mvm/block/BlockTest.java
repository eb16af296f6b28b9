package zalrono.mvm.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlockTest {
    @Test
    public void aBondedLockConnectsShowsItsBatteryAndOpens() throws Exception {
        Host host = new Host();
        LockDevice lock = new LockDevice("MVM B\u00b7LOCK_7", "00:11:22:33:44:55");
        host.launch();
        host.run(1100);
        fichero._appendentry(null, main._prefixpath, "TyC", "now");
        host.follow();
        principal screen = (principal) host.start(new android.content.Intent(host.app(), principal.class));
        host.run(100);
        assertEquals(1, screen._bloques.getSize());
        cwblock block = (cwblock) screen._bloques.Get(0);
        assertTrue(lock.advertise());
        host.run(50);
        lock.accept();
        host.run(200);
        assertTrue(block.connected);
        assertEquals("ZALRONO", block.manufacturer);
        assertEquals("3400", block.batteryLevel);
        host.run(2000);
        block._panverde_touch(0, 1, 1);
        block._panverde_touch(1, 1, 1);
        host.run(1100);
        assertEquals("S00002", lock.lastWritten());
    }
}
