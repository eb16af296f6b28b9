/*
 * Exercises the tyc terms screen: seven pages, each accepted only after its text has been scrolled
 * to the end, plus a contact page and a decline. The static helpers open the screen on a first
 * start, scroll its customlistview and click its labels. Each helper runs the looper so the screen
 * reacts before the test looks, and StartApp reuses readAndAccept. Page state lives in the static
 * tyc.currentPage. Accepting the last page writes the TyC line to main's file and opens principal.
 */
package zalrono.mvm.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import java.nio.file.Files;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.LabelWrapper;

@RunWith(RobolectricTestRunner.class)
public class TermsTest {
    /** A first start: main's splash, then the terms on page 1. */
    static tyc open(Host host) {
        // A fresh Host has no TyC entry, so after the 1100 ms splash the next activity is tyc.
        host.launch();
        host.run(1100);
        tyc t = (tyc) host.follow();
        // 300 ms lets the page lay out and fill in its text before the test reads it.
        host.run(300);
        return t;
    }

    /** The user scrolls the text (the ScrollView clamps the offset to its laid-out content). */
    static void scroll(Host host, tyc t, int offset) {
        t._txttextotyc.scrollView.setScrollViewOffsetY(offset);
        // 200 ms lets the scroll events reach tyc so it can turn the accept button on or off.
        host.run(200);
    }

    static void click(Host host, LabelWrapper button) {
        button.getObject().performClick();
        host.run(300);
    }

    static void readAndAccept(Host host, tyc t) throws Exception {
        // The full content height lies past the end, and the ScrollView clamps it to the last
        // offset, so this call reaches the end of the text.
        scroll(host, t, t._txttextotyc.getContentHeight());
        click(host, t._lblboton3);
    }

    @Test
    public void acceptingAllSevenPagesRecordsTheTermsAndOpensTheMainScreen() throws Exception {
        Host host = new Host();
        tyc t = open(host);
        String[] texts = { tyc.installNoticeText, tyc.manualNoticeText, tyc.appDisclaimerText, tyc.bluetoothNoticeText,
                tyc.permissionsNoticeText, tyc.bluetoothUsageText, tyc.pairingNoticeText };
        for (int page = 1; page <= 7; page++) {
            List<String> screen = Host.screen(t);
            // Every page keeps the same title and shows its own text and its number out of seven.
            assertTrue(screen.contains("T\u00c9RMINOS Y CONDICIONES \nDE USO DE LA APP"));
            assertTrue(screen.contains(texts[page - 1]));
            assertTrue(screen.contains(page + " de 7"));
            // _lblboton2, which opens the contact page, is on only on page 1.
            assertEquals(page == 1, t._lblboton2.getObject().isEnabled());
            readAndAccept(host, t);
        }
        assertTrue(t.isFinishing());
        assertTrue(host.follow() instanceof principal);
        // Accepting the seventh page writes exactly one line: TyC, then main._separator, then the
        // date and time in yyyy.MM.dd at HH:mm:ss form.
        List<String> lines = Files.readAllLines(new java.io.File(main._internaldir, main._prefixpath).toPath());
        assertEquals(1, lines.size());
        assertTrue(lines.get(0).matches("TyC" + Pattern.quote(main._separator)
                + "\\d{4}\\.\\d\\d\\.\\d\\d at \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void acceptStaysOffWithTheArrowUntilTheTextIsScrolledToItsEnd() throws Exception {
        Host host = new Host();
        tyc t = open(host);
        // Page 1's text fits in the list: accept is on at once.
        assertTrue(t._lblboton3.getObject().isEnabled());
        assertFalse(t._imgflechatyc.getVisible());
        // Pages 1 to 4 are accepted here; page 5's text is longer than the list, so end is greater
        // than 0.
        while (tyc.currentPage < 5)
            readAndAccept(host, t);
        customlistview list = t._txttextotyc;
        // end is the largest offset the list can scroll to, the content height minus the visible
        // height.
        int end = list.getContentHeight() - list.getVisibleHeight();
        assertTrue(end > 0);
        assertTrue(t._imgflechatyc.getVisible());
        // Clicking accept while it is off does nothing, so the page stays at 5.
        click(host, t._lblboton3);
        assertEquals(5, tyc.currentPage);

        scroll(host, t, end); // ReachEnd: on
        assertEquals(end, list.getScrollOffset());
        assertTrue(t._lblboton3.getObject().isEnabled());
        assertFalse(t._imgflechatyc.getVisible());
        scroll(host, t, 0); // ScrollChanged restarts the check: off again
        assertFalse(t._lblboton3.getObject().isEnabled());
        assertTrue(t._imgflechatyc.getVisible());
        // Stopping 4 dip short of the end is within the 5 dip allowance, so the page counts as
        // read.
        scroll(host, t, end - Common.DipToCurrent(4)); // within 5 dip of the end counts as read
        assertTrue(t._lblboton3.getObject().isEnabled());
        assertFalse(t._imgflechatyc.getVisible());
        click(host, t._lblboton3);
        assertTrue(Host.screen(t).contains("6 de 7"));
        // Page 6 starts with accept off again until its text is scrolled.
        assertFalse(t._lblboton3.getObject().isEnabled());
    }

    @Test
    public void contactPageOpensTheWebAndTheMailAndGoesBackToPageOne() throws Exception {
        Host host = new Host();
        tyc t = open(host);
        click(host, t._lblboton2);
        List<String> screen = Host.screen(t);
        assertTrue(screen.contains("CONTACTO") && screen.contains("ACEPTAR"));
        assertFalse(screen.contains("1 de 7"));
        // The contact text is the list's first item, a label whose text carries two clickable
        // links.
        TextView label = ((LabelWrapper) t._txttextotyc._items.Get(0)).getObject();
        Spanned text = (Spanned) label.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        String[] uris = { "http://www.empresa-ejemplo.example", "mailto:contacto@empresa-ejemplo.example" };
        for (int i = 0; i < 2; i++) {
            // Each link starts an ACTION_VIEW intent: the first for a web address and the second
            // for a mail address.
            spans[i].onClick(label);
            Intent view = shadowOf(host.app()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(uris[i], view.getDataString());
        }
        click(host, t._lblboton1); // NO ACEPTO is off here
        assertFalse(t.isFinishing());
        // Accepting on the contact page returns to page 1 rather than advancing.
        readAndAccept(host, t);
        assertEquals(1, tyc.currentPage);
        assertTrue(Host.screen(t).contains("1 de 7"));
        assertTrue(Host.screen(t).contains(tyc.installNoticeText));
    }

    @Test
    public void declineFinishesTheTermsAndEndsTheApp() throws Exception {
        Host host = new Host();
        tyc t = open(host);
        click(host, t._lblboton1);
        assertTrue(t.isFinishing());
        // Declining stops the starter service from within, starts no other activity and writes no
        // TyC file.
        assertTrue(shadowOf(host.services.get(starter.class).get()).isStoppedBySelf());
        assertNull(shadowOf(host.app()).getNextStartedActivity());
        assertFalse(new java.io.File(main._internaldir, main._prefixpath).exists());
    }
}
