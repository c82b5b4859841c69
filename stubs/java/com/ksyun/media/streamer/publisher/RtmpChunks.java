/*
 * Part of the KSY streamer stand-in (RtmpPublisher): RTMP messages read from and written to one
 * connection in chunks. The stand-in server's RTMP ingest reads and writes its side with it too.
 */
package com.ksyun.media.streamer.publisher;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class RtmpChunks {
    protected final DataInputStream in;
    protected final OutputStream out;
    private int inChunkSize = 128;
    private int outChunkSize = 128;
    /** chunk stream id -> {length, type, stream id} of its last message header */
    private final Map<Integer, int[]> headers = new HashMap<>();
    private final Map<Integer, ByteArrayOutputStream> partial = new HashMap<>();

    public RtmpChunks(DataInputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
    }

    /** Tells the other side the size of the chunks that follow (Set Chunk Size), then uses it. */
    public void setChunkSize(int size) throws IOException {
        send(2, 1, 0, ByteBuffer.allocate(4).putInt(size).array());
        outChunkSize = size;
    }

    /** The next whole message's body; its type goes to type[0]. */
    public byte[] message(int[] type) throws IOException {
        while (true) {
            int b = in.readUnsignedByte();
            int fmt = b >> 6;
            int csid = b & 0x3f;
            if (csid == 0) {
                csid = 64 + in.readUnsignedByte();
            } else if (csid == 1) {
                csid = 64 + in.readUnsignedByte() + 256 * in.readUnsignedByte();
            }
            int[] h = headers.computeIfAbsent(csid, k -> new int[3]);
            if (fmt <= 2) {
                int timestamp = read24();
                if (fmt <= 1) {
                    h[0] = read24();
                    h[1] = in.readUnsignedByte();
                    if (fmt == 0) {
                        h[2] = Integer.reverseBytes(in.readInt());
                    }
                }
                if (timestamp == 0xffffff) {
                    in.readInt();
                }
            }
            ByteArrayOutputStream body = partial.computeIfAbsent(csid, k -> new ByteArrayOutputStream());
            byte[] bytes = new byte[Math.min(inChunkSize, h[0] - body.size())];
            in.readFully(bytes);
            body.write(bytes);
            if (body.size() >= h[0]) {
                partial.remove(csid);
                byte[] data = body.toByteArray();
                if (h[1] == 1 && data.length >= 4) {
                    inChunkSize = ByteBuffer.wrap(data).getInt();
                    continue;
                }
                type[0] = h[1];
                return data;
            }
        }
    }

    private int read24() throws IOException {
        return (in.readUnsignedByte() << 16) | (in.readUnsignedByte() << 8) | in.readUnsignedByte();
    }

    /** One message in chunks of the chunk size, the first with a full (type 0) header. */
    public synchronized void send(int csid, int type, int stream, byte[] body) throws IOException {
        ByteArrayOutputStream chunk = new ByteArrayOutputStream();
        // The chunk stream id is written as the whole first byte with format 0, so it fits RTMP's
        // one-byte basic header only for ids 2 to 63; the continuation chunks below reuse that
        // byte with format 3.
        chunk.write(csid);
        // The header's timestamp is always zero, so the messages sent here carry no timing.
        chunk.write(new byte[]{0, 0, 0, (byte) (body.length >> 16), (byte) (body.length >> 8), (byte) body.length,
                (byte) type, (byte) stream, (byte) (stream >> 8), (byte) (stream >> 16), (byte) (stream >> 24)});
        for (int off = 0; off < body.length; off += outChunkSize) {
            if (off > 0) {
                chunk.write(0xc0 | csid);
            }
            chunk.write(body, off, Math.min(outChunkSize, body.length - off));
        }
        out.write(chunk.toByteArray());
        out.flush();
    }
}
