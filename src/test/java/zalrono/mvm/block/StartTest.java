/*
 * Checks the start-up path. The splash starts the starter service and after about a second opens
 * the terms when no acceptance is recorded, or principal when one is. The second test checks how
 * the splash layout is scaled on a fixed screen size.
 */
package zalrono.mvm.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import anywheresoftware.b4a.BALayout;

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

        // A TyC entry and a fresh Host play a later start after the terms were accepted.
        fichero._appendentry(null, main._prefixpath, "TyC", "2026.01.01");
        host = new Host();
        host.launch();
        host.run(1100);
        assertTrue(host.follow() instanceof principal);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void theSplashLayoutIsScaledByItsDesignerScript() throws Exception {
        Activity splash = new Host().launch();
        BALayout.LayoutParams lp = (BALayout.LayoutParams) ((BALayout) ((android.view.ViewGroup) splash
                .findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).getLayoutParams();
        // 1 + 0.3 * ((360 + 640) / (320 + 480) - 1) = 1.075 times the designer's 60, 140, 200 x 200 dip.
        assertEquals(64, lp.left);
        // Under mdpi a dip is one pixel; 64.5 and 150.5 come out as 64 and 150, so the fraction is
        // dropped.
        assertEquals(150, lp.top);
        assertEquals(215, lp.width);
        assertEquals(215, lp.height);
    }
}
