// Stand-in for the visual tool's RandomAccessFile library: CountingStreams, streams that count their bytes.
package anywheresoftware.b4a.randomaccessfile;

import anywheresoftware.b4a.AbsObjectWrapper;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CountingStreams {
    public static class CountingInput extends AbsObjectWrapper<InputStream> {
        private long count;

        /** Wraps in; getObject() is the counting stream to read from. */
        public void Initialize(InputStream in) {
            count = 0;
            setObject(new FilterInputStream(in) {
                public int read() throws IOException {
                    int b = super.read();
                    if (b >= 0)
                        count++;
                    return b;
                }

                public int read(byte[] buffer, int offset, int length) throws IOException {
                    int n = super.read(buffer, offset, length);
                    if (n > 0)
                        count += n;
                    return n;
                }

                public long skip(long n) throws IOException {
                    long skipped = super.skip(n);
                    count += skipped;
                    return skipped;
                }
            });
        }

        public long getCount() {
            return count;
        }
    }
}
