// Stand-in for the visual tool's RandomAccessFile library: B4XSerializator, values to bytes and back.
package anywheresoftware.b4a.randomaccessfile;

import anywheresoftware.b4a.ObjectWrapper;
import anywheresoftware.b4a.objects.collections.Map;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * A tagged binary encoding of its own for: null, String, Integer, Long, Double, Float, Short, Byte,
 * Character, Boolean, byte[], lists and maps (wrappers or java.util ones). Each value comes back with
 * its own type; a list always comes back as a java.util.ArrayList and a map as a Map.MyMap (what the
 * wrappers hold), whether a wrapper or a plain one was written.
 */
public class B4XSerializator {
    /**
     * These tags and the layout they start belong to this stub, so its bytes cannot be exchanged
     * with the library's B4XSerializator, whose output is compressed. The library also serializes
     * user-declared types, which this stub rejects with an IOException.
     */
    private static final byte NULL = 0, STRING = 1, INT = 2, LONG = 3, DOUBLE = 4, FLOAT = 5, SHORT = 6, BYTE = 7,
            CHAR = 8, BOOLEAN = 9, BYTES = 10, LIST = 11, MAP = 12;

    public byte[] ConvertObjectToBytes(Object value) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        write(out, value);
        out.flush();
        return bytes.toByteArray();
    }

    public Object ConvertBytesToObject(byte[] data) throws IOException {
        return read(new DataInputStream(new ByteArrayInputStream(data)));
    }

    private static void write(DataOutputStream out, Object o) throws IOException {
        if (o instanceof ObjectWrapper)
            o = ((ObjectWrapper<?>) o).getObject();
        if (o == null) {
            out.writeByte(NULL);
        } else if (o instanceof String) {
            byte[] b = ((String) o).getBytes(StandardCharsets.UTF_8);
            out.writeByte(STRING);
            out.writeInt(b.length);
            out.write(b);
        } else if (o instanceof Integer) {
            out.writeByte(INT);
            out.writeInt((Integer) o);
        } else if (o instanceof Long) {
            out.writeByte(LONG);
            out.writeLong((Long) o);
        } else if (o instanceof Double) {
            out.writeByte(DOUBLE);
            out.writeDouble((Double) o);
        } else if (o instanceof Float) {
            out.writeByte(FLOAT);
            out.writeFloat((Float) o);
        } else if (o instanceof Short) {
            out.writeByte(SHORT);
            out.writeShort((Short) o);
        } else if (o instanceof Byte) {
            out.writeByte(BYTE);
            out.writeByte((Byte) o);
        } else if (o instanceof Character) {
            out.writeByte(CHAR);
            out.writeChar((Character) o);
        } else if (o instanceof Boolean) {
            out.writeByte(BOOLEAN);
            out.writeBoolean((Boolean) o);
        } else if (o instanceof byte[]) {
            out.writeByte(BYTES);
            out.writeInt(((byte[]) o).length);
            out.write((byte[]) o);
        } else if (o instanceof java.util.List) {
            java.util.List<?> list = (java.util.List<?>) o;
            out.writeByte(LIST);
            out.writeInt(list.size());
            for (Object item : list)
                write(out, item);
        } else if (o instanceof java.util.Map) {
            java.util.Map<?, ?> map = (java.util.Map<?, ?>) o;
            out.writeByte(MAP);
            out.writeInt(map.size());
            for (java.util.Map.Entry<?, ?> e : map.entrySet()) {
                write(out, e.getKey());
                write(out, e.getValue());
            }
        } else {
            throw new IOException("B4XSerializator cannot write a " + o.getClass().getName() + ".");
        }
    }

    private static Object read(DataInputStream in) throws IOException {
        byte tag = in.readByte();
        switch (tag) {
            case NULL:
                return null;
            case STRING:
                return new String(readBytes(in), StandardCharsets.UTF_8);
            case INT:
                return in.readInt();
            case LONG:
                return in.readLong();
            case DOUBLE:
                return in.readDouble();
            case FLOAT:
                return in.readFloat();
            case SHORT:
                return in.readShort();
            case BYTE:
                return in.readByte();
            case CHAR:
                return in.readChar();
            case BOOLEAN:
                return in.readBoolean();
            case BYTES:
                return readBytes(in);
            case LIST: {
                int n = in.readInt();
                ArrayList<Object> list = new ArrayList<Object>(n);
                for (int i = 0; i < n; i++)
                    list.add(read(in));
                return list;
            }
            case MAP: {
                int n = in.readInt();
                Map.MyMap map = new Map.MyMap();
                for (int i = 0; i < n; i++)
                    map.put(read(in), read(in));
                return map;
            }
            default:
                throw new IOException("Unknown type tag " + tag + " in serialized data.");
        }
    }

    private static byte[] readBytes(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return b;
    }
}
