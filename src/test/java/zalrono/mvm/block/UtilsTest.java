/*
 * Checks utils' static helpers inside a Robolectric app. They cover string slicing and case,
 * number bases, a delay that either blocks or waits on the looper, fitting a label's text size,
 * and closing the app. Each helper takes a BA first, so the tests either build one for main or use
 * main.processBA once the splash is launched.
 */
package zalrono.mvm.block;

import static org.junit.Assert.*;

import android.app.Activity;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.LabelWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Test
    public void textAndBaseFunctions() throws Exception {
        BA ba = new BA(new Host().app(), null, null, "", "main");
        main.initializeProcessGlobals();
        // _padright pads with spaces up to the given length, while _right and _left return the
        // whole string when the count exceeds its length.
        assertEquals("ab ", utils._padright(ba, "ab", 3));
        assertEquals("llo", utils._right(ba, "hello", 3));
        assertEquals("hello", utils._right(ba, "hello", 9));
        assertEquals("he", utils._left(ba, "hello", 2));
        assertEquals("hi", utils._left(ba, "hi", 5));
        // _mid counts from 1, so start 2 with length 3 on hello gives ell.
        assertEquals("ell", utils._mid(ba, "hello", 2, 3));
        assertEquals(5, utils._length(ba, "hello"));
        assertEquals("ab", utils._lowercase(ba, "AB"));
        assertEquals("AB", utils._upercase(ba, "ab"));
        assertEquals("a-b-c", utils._replace(ba, "a.b.c", ".", "-"));
        // _split takes a regular expression, so the dot is escaped here, unlike in _replace.
        assertArrayEquals(new String[] { "a", "b", "c" }, utils._split(ba, "a.b.c", "\\."));
        // _indexof2 returns the zero-based position as a string; the first l in hello is at 2.
        assertEquals("2", utils._indexof2(ba, "hello", "l"));
        // _basedigitstodecimal writes 10 in base 2 and reads the digits as a decimal number,
        // giving 1010. Below, zero gives an empty string in _intToBaseString.
        assertEquals(1010, utils._basedigitstodecimal(ba, 10, 2));
        assertEquals("FF", utils._intToBaseString(ba, 255, 16));
        assertEquals("", utils._intToBaseString(ba, 0, 2));
        // 1010 read in base 2 is 10, and 10 written in base 8 is 12.
        assertEquals(12, utils._convertbase(ba, 1010, 2, 8));
        assertEquals(255, utils._parsebasestring(ba, "ff", 16));
        assertEquals(10, utils._basetodecimal(ba, 1010, 2));
    }

    @Test
    public void delayHoldsTheCallerOrYieldsToEvents() throws Exception {
        Host host = new Host();
        BA ba = new BA(host.app(), null, null, "", "main");
        long t = System.currentTimeMillis();
        utils._delay(ba, 100, false);
        assertTrue(System.currentTimeMillis() - t >= 100);
        t = System.currentTimeMillis();
        utils._delay(ba, 100, true);
        // With events allowed the call returns at once, and the 100 ms pass only when host.run
        // drains the looper.
        assertTrue(System.currentTimeMillis() - t < 100);
        host.run(0);
        assertTrue(System.currentTimeMillis() - t >= 100);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fitTextSizeShrinksTheLabelAndCloseAppFinishes() throws Exception {
        Host host = new Host();
        Activity splash = host.launch();
        LabelWrapper lbl = new LabelWrapper();
        lbl.Initialize(main.processBA, "lbl");
        lbl.setWidth(2000);
        lbl.setHeight(100);
        utils._fittextsize(main.processBA, lbl, "x", 40, 8);
        // At height 100 the text fits at the maximum of 40; at height 61 it shrinks to 22, still
        // above the minimum of 8.
        assertEquals(40, lbl.getTextSize(), 0.01);
        lbl.setHeight(61);
        utils._fittextsize(main.processBA, lbl, "x", 40, 8);
        assertEquals(22, lbl.getTextSize(), 0.01);
        // _closeapp finishes the running activity, which here is the splash.
        utils._closeapp(main.processBA);
        assertTrue(splash.isFinishing());
    }
}
