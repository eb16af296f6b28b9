// Stand-in for the visual tool's RandomAccessFile library: AsyncStreams, bytes sent to a stream.
package anywheresoftware.b4a.randomaccessfile;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sends bytes to the output stream it was initialized with (here at once, in the order of the calls).
 * The app reads nothing through it and handles none of its events.
 */
public class AsyncStreams extends AbsObjectWrapper<OutputStream> {
    public void Initialize(BA ba, InputStream in, OutputStream out, String eventName) {
        setObject(out);
    }

    /**
     * The stub writes and flushes on the calling thread, so a stream error is thrown here. The
     * library's Write only queues the bytes for a background thread and reports failures through
     * the Error event.
     */
    public void Write(byte[] data) throws IOException {
        OutputStream out = getObject();
        out.write(data);
        out.flush();
    }

    /** Sends size bytes read from in (fewer if it ends first), then closes in. */
    public void WriteStream(InputStream in, long size) throws IOException {
        OutputStream out = getObject();
        byte[] buffer = new byte[8192];
        try {
            for (long left = size; left > 0;) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n < 0)
                    break;
                out.write(buffer, 0, n);
                left -= n;
            }
            out.flush();
        } finally {
            in.close();
        }
    }
}
