/*
 * Checks cl_kvs, a key-value store kept in a file under main._internaldir, inside a freshly
 * created Robolectric app. Each test builds a BA for the main module and calls
 * main.initializeProcessGlobals before _initialize. The first test closes and reopens the store to
 * show that every kind of value survives. The second covers lookups with defaults, removal and
 * clearing.
 */
package zalrono.mvm.block;

import static org.junit.Assert.*;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyValueTest {
    @Test
    public void valuesOfEachKindComeBackFromTheVersionCodeDatabase() throws Exception {
        Host host = new Host();
        BA ba = new BA(host.app(), null, null, "", "main");
        main.initializeProcessGlobals();
        cl_kvs kvs = new cl_kvs();
        kvs._initialize(ba);
        // Opening the store creates a file named 1 in the internal directory, so its presence
        // shows that _initialize opened the database.
        assertTrue(new File(main._internaldir, "1").exists());
        List list = Common.ArrayToList(new Object[] { "a", 2 });
        Map map = Common.createMap(new Object[] { "k", 1.5 });
        kvs._putvalue("text", "old");
        // Writing the same key twice keeps only the last value, which is why text reads back as
        // hola after reopening.
        kvs._putvalue("text", "hola");
        kvs._putvalue("number", 42);
        kvs._putvalue("list", list);
        kvs._putvalue("map", map);
        kvs._closedatabase();
        // Reopening after _closedatabase means every value checked below is read back after the
        // store was closed.
        kvs._initialize(ba);
        assertEquals("hola", kvs._getvalue("text"));
        assertEquals(42, kvs._getvalue("number"));
        // The list and map wrappers are compared through getObject, the Java collections they
        // wrap.
        assertEquals(list.getObject(), kvs._getvalue("list"));
        assertEquals(map.getObject(), kvs._getvalue("map"));
        // Keys are compared as sets because the order that _listkeys returns is not asserted.
        assertEquals(new HashSet<Object>(Arrays.asList("text", "number", "list", "map")),
                new HashSet<Object>(kvs._listkeys().getObject()));
    }

    @Test
    public void missingKeysRemovalResetAndClose() throws Exception {
        Host host = new Host();
        BA ba = new BA(host.app(), null, null, "", "main");
        main.initializeProcessGlobals();
        final cl_kvs kvs = new cl_kvs();
        kvs._initialize(ba);
        kvs._putvalue("a", "x");
        // A key stored with null counts as absent for _getvalueordefault, which returns the
        // default for b below.
        kvs._putvalue("b", null);
        assertTrue(kvs._containskey("a"));
        assertEquals("x", kvs._getvalueordefault("a", "d"));
        kvs._removekey("a");
        assertFalse(kvs._containskey("a"));
        assertEquals("d", kvs._getvalueordefault("a", "d"));
        assertEquals("d", kvs._getvalueordefault("b", "d"));
        kvs._resettable();
        assertEquals(0, kvs._listkeys().getSize());
        kvs._closedatabase();
    }
}
