/*
 * Part of the KSY streamer stand-in (RtmpPublisher): the AMF0 values RTMP commands are written
 * in (numbers, booleans, strings, objects, null). The stand-in server's RTMP ingest reads and
 * writes them with it too.
 */
package com.ksyun.media.streamer.publisher;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Amf0 {
    private Amf0() {
    }

    public static byte[] encode(Object... values) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            for (Object v : values) {
                write(out, v);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static void write(DataOutputStream out, Object v) throws IOException {
        if (v == null) {
            out.writeByte(5);
        } else if (v instanceof Number) {
            out.writeByte(0);
            out.writeDouble(((Number) v).doubleValue());
        } else if (v instanceof Boolean) {
            out.writeByte(1);
            out.writeByte((Boolean) v ? 1 : 0);
        } else if (v instanceof Map) {
            out.writeByte(3);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                writeName(out, String.valueOf(e.getKey()));
                write(out, e.getValue());
            }
            out.writeShort(0);
            out.writeByte(9);
        } else {
            // Any other value, such as a List or an array, is written as an AMF0 string of its
            // String.valueOf text.
            out.writeByte(2);
            writeName(out, String.valueOf(v));
        }
    }

    private static void writeName(DataOutputStream out, String s) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        out.writeShort(b.length);
        out.write(b);
    }

    public static List<Object> decode(DataInputStream in) throws IOException {
        List<Object> values = new ArrayList<>();
        // Values are read while available() reports bytes, so the stream must end right after the
        // last value.
        while (in.available() > 0) {
            values.add(read(in, in.readUnsignedByte()));
        }
        return values;
    }

    private static Object read(DataInputStream in, int marker) throws IOException {
        switch (marker) {
            case 0:
                return in.readDouble();
            case 1:
                return in.readUnsignedByte() != 0;
            case 2:
                return readName(in);
            case 3:
            case 8:
                if (marker == 8) {
                    in.readInt();
                }
                Map<String, Object> map = new LinkedHashMap<>();
                while (true) {
                    String name = readName(in);
                    int m = in.readUnsignedByte();
                    if (name.isEmpty() && m == 9) {
                        return map;
                    }
                    map.put(name, read(in, m));
                }
            case 5:
            case 6:
                return null;
            default:
                // Markers outside those handled here, such as AMF0's strict arrays, dates and long
                // strings, end the decode with an EOFException.
                throw new EOFException("AMF0 marker " + marker);
        }
    }

    private static String readName(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readUnsignedShort()];
        in.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }
}
