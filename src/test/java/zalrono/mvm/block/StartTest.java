package zalrono.mvm.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstStartShowsTheTermsAndLaterStartsTheMainScreen() throws Exception {
        Host host = new Host();
        Activity splash = host.launch();
        assertTrue(host.services.containsKey(starter.class));
        host.run(1100);
        assertTrue(splash.isFinishing());
        Activity terms = host.follow();
        host.run(300);
        assertTrue(terms instanceof tyc);
        assertTrue(Host.screen(terms).contains("1 de 7"));
        assertTrue(Host.screen(terms).contains(tyc.installNoticeText));

        fichero._appendentry(null, main._prefixpath, "TyC", "2026.01.01");
        host = new Host();
        host.launch();
        host.run(1100);
        assertTrue(host.follow() instanceof principal);
    }
}
