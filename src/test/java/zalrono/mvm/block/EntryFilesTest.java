/*
 * Tests fichero's helpers on files in main._internaldir, where each line holds a key and a value
 * joined by "#|#". They cover appending, setting, finding, replacing and removing entries, reading
 * single fields, and renaming and deleting files. They also check the keyed Base64 copy of a file,
 * a DownloadManager download and its completion broadcast, and the AT command strings sent to the
 * device. Most tests only need process(); the download test launches the app so main.processBA
 * exists.
 */
package zalrono.mvm.block;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.streams.File;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EntryFilesTest {
    static BA process() throws Exception {
        // The Host constructor resets module statics first, so each test gets a fresh BA before
        // the globals are initialized.
        BA ba = new BA(new Host().app(), null, null, "", "main");
        main.initializeProcessGlobals();
        return ba;
    }

    static java.util.List<Object> lines(String f) throws Exception {
        // Reads the raw lines, so the tests check exact file layout and order.
        return File.ReadList(main._internaldir, f).getObject();
    }

    @Test
    public void entriesAreAppendedSetAndLoaded() throws Exception {
        BA ba = process();
        String f = main.devicesFile;
        fichero._appendentry(ba, f, "A1", "Puerta#|#Casa");
        fichero._appendentry(ba, f, "B2", "Garaje#|#- Sin nombre -");
        // Setting an existing key moves its line to the end: B2 now comes before A1.
        fichero._setentry(ba, f, "A1", "Portal#|#Casa");
        assertEquals(Arrays.asList("B2#|#Garaje#|#- Sin nombre -", "A1#|#Portal#|#Casa"), lines(f));
        assertEquals("Portal#|#Casa", fichero._loadentries(ba, f).Get("A1"));
        // A missing file loads as an empty map.
        assertEquals(0, fichero._loadentries(ba, "none.txt").getSize());
    }

    @Test
    public void findReplaceRemoveAndFields() throws Exception {
        BA ba = process();
        String f = "e.txt";
        // By key alone the result is the value, or "-1" when the key is absent. By value alone it
        // is the key. With both it is "1" if they match and "" if the value differs.
        assertEquals("-1", fichero._findentry(ba, f, "A1", ""));
        fichero._setentry(ba, f, "A1", "Portal#|#Casa");
        fichero._appendentry(ba, f, "B2", "Garaje#|#- Sin nombre -");
        assertEquals("Portal#|#Casa", fichero._findentry(ba, f, "A1", ""));
        assertEquals("B2", fichero._findentry(ba, f, "", "Garaje#|#- Sin nombre -"));
        assertEquals("1", fichero._findentry(ba, f, "B2", "Garaje#|#- Sin nombre -"));
        assertEquals("", fichero._findentry(ba, f, "B2", "Portal#|#Casa"));
        // Index 0 is the whole value and 1 and 2 are the fields. Index 3 gives "Casa" for A1 but
        // "Garaje" for B2, whose second field is "- Sin nombre -". Index 4 and an unknown key give
        // "-1".
        assertEquals("Portal#|#Casa", fichero._getfield(ba, f, "A1", 0));
        assertEquals("Portal", fichero._getfield(ba, f, "A1", 1));
        assertEquals("Casa", fichero._getfield(ba, f, "A1", 2));
        assertEquals("Casa", fichero._getfield(ba, f, "A1", 3));
        assertEquals("Garaje", fichero._getfield(ba, f, "B2", 3));
        assertEquals("-1", fichero._getfield(ba, f, "A1", 4));
        assertEquals("-1", fichero._getfield(ba, f, "C3", 1));
        // An empty argument leaves that part alone. The calls rename A1 to C3, replace B2's value
        // by matching it, and then change both key and value of C3.
        fichero._replaceentry(ba, f, "A1", "C3", "", "");
        fichero._replaceentry(ba, f, "", "", "Garaje#|#- Sin nombre -", "Patio#|#X");
        fichero._replaceentry(ba, f, "C3", "D4", "Portal#|#Casa", "Hall#|#Y");
        // Replaced lines keep their place: D4 stays first, where A1 was.
        assertEquals(Arrays.asList("D4#|#Hall#|#Y", "B2#|#Patio#|#X"), lines(f));
        fichero._removeentry(ba, f, "D4");
        assertEquals(Arrays.asList("B2#|#Patio#|#X"), lines(f));
        // Removing the last entry deletes the file itself.
        fichero._removeentry(ba, f, "B2");
        assertFalse(fichero._fileexists(ba, f));
    }

    @Test
    public void fileExistsDeleteAndChangeExtension() throws Exception {
        BA ba = process();
        fichero._appendentry(ba, "datos.txt", "k", "v");
        // Returns the new name; the old file is gone and its contents move unchanged.
        assertEquals("datos.bin", fichero._changeextension(ba, main._internaldir, "datos.txt", "bin"));
        assertFalse(fichero._fileexists(ba, "datos.txt"));
        assertEquals(Arrays.asList("k#|#v"), lines("datos.bin"));
        fichero._deletefile(ba, "datos.bin");
        assertFalse(fichero._fileexists(ba, "datos.bin"));
    }

    @Test
    public void encryptedCopyComesBackOnlyWithItsKey() throws Exception {
        BA ba = process();
        String d = main._internaldir;
        byte[] data = new byte[3000];
        // Seed 1 makes the 3000 bytes the same on every run.
        new java.util.Random(1).nextBytes(data);
        Files.write(new java.io.File(d, "fw.bin").toPath(), data);
        fichero._encodefileasbase64(ba, d, "fw.bin", "clave", "fw.enc");
        byte[] enc = Files.readAllBytes(new java.io.File(d, "fw.enc").toPath());
        // The first 40 characters of the data's plain Base64 must not appear in the output, so the
        // key really changes the encoding.
        assertFalse(new String(enc, "ISO-8859-1").contains(java.util.Base64.getEncoder().encodeToString(data).substring(0, 40)));
        // A longer existing target checks that decoding replaces the whole file: the result must
        // be exactly 3000 bytes.
        Files.write(new java.io.File(d, "back.bin").toPath(), new byte[5000]);
        fichero._decodebase64tofile(ba, d, "fw.enc", "clave", "back.bin");
        assertArrayEquals(data, Files.readAllBytes(new java.io.File(d, "back.bin").toPath()));
        // A wrong key fails with GeneralSecurityException and leaves no output file behind.
        assertThrows(GeneralSecurityException.class, () -> fichero._decodebase64tofile(ba, d, "fw.enc", "otra", "bad.bin"));
        assertFalse(fichero._fileexists(ba, "bad.bin"));
    }

    @Test
    public void downloadIsEnqueuedAndItsCompletionReported() throws Exception {
        Host host = new Host();
        host.launch();
        // Only set once the app has been launched.
        BA ba = main.processBA;
        DownloadManager manager = (DownloadManager) host.app().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager dm = shadowOf(manager);
        fichero._startdownload(ba, "http://localhost/fw", "v2.bin", main._internaldir);
        ShadowDownloadManager.ShadowRequest r = shadowOf(dm.getRequest(fichero._downloadid));
        // The file name is appended to the base URL with "/", and it also becomes the destination
        // file name and the title.
        assertEquals("http://localhost/fw/v2.bin", r.getUri().toString());
        assertEquals("file://" + main._internaldir + "/v2.bin", r.getDestination().toString());
        assertEquals("v2.bin", r.getTitle());
        assertTrue(r.getVisibleInDownloadsUi());
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // A completion for another download id is ignored: no toast appears.
        host.app().sendBroadcast(done.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, fichero._downloadid + 1));
        host.run(0);
        r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        host.app().sendBroadcast(done.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, fichero._downloadid));
        host.run(0);
        assertEquals("\u00a1 Descarga finalizada !", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // putExtra changed done in place, so this resends the same id; a second completion adds no
        // toast.
        host.app().sendBroadcast(done);
        host.run(0);
        assertEquals(1, ShadowToast.shownToastCount());

        fichero._startdownload(ba, "http://localhost/fw", "v3.bin", main._internaldir);
        // A download removed before completing is reported with an error dialog instead of a
        // toast.
        manager.remove(fichero._downloadid);
        host.app().sendBroadcast(done.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, fichero._downloadid));
        host.run(0);
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(box).getMessage().toString().startsWith("\u00a1 Ha habido un error en la descarga !"));

        fichero._startdownload(ba, "http://localhost/fw", "v4.bin", main._internaldir);
        // Once the receiver is unregistered, even a successful completion shows nothing.
        fichero._unregisterdownloadreceiver(ba);
        shadowOf(dm.getRequest(fichero._downloadid)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        host.app().sendBroadcast(done.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, fichero._downloadid));
        host.run(0);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void deviceCommandsEndInCarriageReturn() throws Exception {
        BA ba = process();
        // Arguments are quoted and every command ends in "\r". The bytes of "0a1f" come out as
        // "0A1F".
        assertEquals("AT+FCL\r", fichero._buildfclcommand(ba));
        assertEquals("AT+FOW \"fw.bin\"\r", fichero._buildfowcommand(ba, "fw.bin"));
        assertEquals("AT+FWRH \"0A1F\"\r", fichero._buildfwrhcommand(ba, "0a1f".getBytes("UTF-8")));
        assertEquals("AT+DEL \"fw.bin\"\r", fichero._builddelcommand(ba, "fw.bin"));
        fichero._appendentry(ba, "fw.bin", "k", "v");
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // The stream receives the file name followed by the file's contents.
        fichero._copyfiletostream(ba, main._internaldir, "fw.bin", out);
        assertEquals("fw.bink#|#v\n", out.toString("UTF-8"));
    }
}
