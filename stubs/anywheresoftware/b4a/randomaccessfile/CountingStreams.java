// Stand-in for the visual tool's RandomAccessFile library: CountingStreams. The app reads no count,
// so a CountingInput only hands on the stream it wraps.
package anywheresoftware.b4a.randomaccessfile;

import anywheresoftware.b4a.AbsObjectWrapper;

import java.io.InputStream;

public class CountingStreams {
    public static class CountingInput extends AbsObjectWrapper<InputStream> {
        public void Initialize(InputStream in) {
            setObject(in);
        }
    }
}
