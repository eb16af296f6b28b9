// Stand-in for the ByteConverter library: text to bytes and back in a named encoding, and hex text.
package anywheresoftware.b4a.agraham.byteconverter;

import java.nio.charset.Charset;

public class ByteConverter {
    /** encoding is a charset name or alias, such as "UTF8", "UTF-8" or "ISO-8859-1". */
    public byte[] StringToBytes(String text, String encoding) {
        return text.getBytes(Charset.forName(encoding));
    }

    public String StringFromBytes(byte[] data, String encoding) {
        return new String(data, Charset.forName(encoding));
    }

    /** Two upper-case hex digits per byte, no separators. */
    public String HexFromBytes(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data)
            sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 15, 16)))
                    .append(Character.toUpperCase(Character.forDigit(b & 15, 16)));
        return sb.toString();
    }
}
