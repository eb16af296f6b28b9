// Stand-in for the visual tool's runtime: File, static file helpers (files and the APK's assets) and stream wrappers.
package anywheresoftware.b4a.objects.streams;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

public class File {
    private static final String ASSETS = "AssetsDir";

    /** A marker folder: files opened in it are read from the APK's assets. */
    public static String getDirAssets() {
        return ASSETS;
    }

    public static String getDirInternal() {
        return BA.applicationContext.getFilesDir().toString();
    }

    public static String Combine(String dir, String fileName) {
        return new java.io.File(dir, fileName).toString();
    }

    public static boolean Exists(String dir, String fileName) {
        if (!ASSETS.equals(dir))
            return new java.io.File(dir, fileName).exists();
        try {
            BA.applicationContext.getAssets().open(fileName).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean Delete(String dir, String fileName) {
        return !ASSETS.equals(dir) && new java.io.File(dir, fileName).delete();
    }

    public static long Size(String dir, String fileName) throws IOException {
        if (!ASSETS.equals(dir))
            return new java.io.File(dir, fileName).length();
        // The library's File.Size does not support files in the assets folder; this stub instead
        // reads the whole asset to count its bytes.
        InputStream in = BA.applicationContext.getAssets().open(fileName);
        try {
            long size = 0;
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;)
                size += n;
            return size;
        } finally {
            in.close();
        }
    }

    public static InputStreamWrapper OpenInput(String dir, String fileName) throws IOException {
        InputStreamWrapper in = new InputStreamWrapper();
        in.setObject(ASSETS.equals(dir) ? BA.applicationContext.getAssets().open(fileName)
                : new FileInputStream(new java.io.File(dir, fileName)));
        return in;
    }

    public static OutputStreamWrapper OpenOutput(String dir, String fileName, boolean append) throws IOException {
        if (ASSETS.equals(dir))
            throw new IOException("The assets folder is read-only: " + fileName);
        OutputStreamWrapper out = new OutputStreamWrapper();
        out.setObject(new FileOutputStream(new java.io.File(dir, fileName), append));
        return out;
    }

    /** Copies what is left of in to out; neither stream is closed. */
    public static void Copy2(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;)
            out.write(buffer, 0, n);
        out.flush();
    }

    public static void Copy(String dirSource, String fileSource, String dirTarget, String fileTarget) throws IOException {
        InputStream in = OpenInput(dirSource, fileSource).getObject();
        try {
            OutputStream out = OpenOutput(dirTarget, fileTarget, false).getObject();
            try {
                Copy2(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /** The lines of a UTF-8 text file (ends of line: LF, CR LF or CR). */
    public static List ReadList(String dir, String fileName) throws IOException {
        List list = new List();
        list.Initialize();
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(OpenInput(dir, fileName).getObject(), StandardCharsets.UTF_8));
        try {
            for (String line; (line = reader.readLine()) != null;)
                list.Add(line);
        } finally {
            reader.close();
        }
        return list;
    }

    /** Writes each item as a line of UTF-8 text, replacing the file. */
    public static void WriteList(String dir, String fileName, List list) throws IOException {
        TextWriterWrapper writer = new TextWriterWrapper();
        writer.Initialize(OpenOutput(dir, fileName, false).getObject());
        try {
            for (int i = 0; i < list.getSize(); i++)
                writer.WriteLine(BA.ObjectToString(list.Get(i)));
        } finally {
            writer.Close();
        }
    }

    public static class InputStreamWrapper extends AbsObjectWrapper<InputStream> {
        public void Close() throws IOException {
            getObject().close();
        }
    }

    public static class OutputStreamWrapper extends AbsObjectWrapper<OutputStream> {
        /** An output stream to memory, which grows beyond its starting size as needed. */
        public void InitializeToBytesArray(int startSize) {
            setObject(new ByteArrayOutputStream(startSize));
        }

        public byte[] ToBytesArray() {
            if (!(getObject() instanceof ByteArrayOutputStream))
                throw new RuntimeException("ToBytesArray needs a stream made by InitializeToBytesArray.");
            return ((ByteArrayOutputStream) getObject()).toByteArray();
        }

        public void Close() throws IOException {
            getObject().close();
        }
    }

    public static class TextReaderWrapper extends AbsObjectWrapper<BufferedReader> {
        public void Initialize(InputStream in) {
            setObject(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
        }

        public void Close() throws IOException {
            getObject().close();
        }
    }

    public static class TextWriterWrapper extends AbsObjectWrapper<BufferedWriter> {
        public void Initialize(OutputStream out) {
            setObject(new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8)));
        }

        public void WriteLine(String text) throws IOException {
            getObject().write(text);
            getObject().write('\n');
        }

        public void Close() throws IOException {
            getObject().close();
        }
    }
}
