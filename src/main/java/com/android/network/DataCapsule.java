package com.android.network;

import com.koushikdutta.async.ByteBufferList;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Holds bytes in a ByteBufferList. The byte[] form prefixes the payload with a 2-byte big-endian
 * length, which extractPayload reads back.
 */
public class DataCapsule {
    int bytesWritten;
    private int capacity;
    private int position;
    private ByteBufferList data;

    public DataCapsule(byte[] data) {
        if (data.length > 0xFFFF) {
            throw new IllegalArgumentException("Payload of " + data.length + " bytes does not fit a 2-byte length");
        }
        this.capacity = data.length;
        this.data = new ByteBufferList();
        ByteBuffer lengthBuffer = ByteBuffer.allocate(2).order(ByteOrder.BIG_ENDIAN); //ByteOrder defaults to big endian already, but just to be clear..
        // Unsigned 16-bit length, so payloads up to 65535 bytes round-trip. For example, 300 bytes
        // gives the prefix 0x01 0x2C.
        lengthBuffer.putShort((short)data.length);
        ((Buffer) lengthBuffer).flip();
        this.data.add(lengthBuffer);
        this.data.add(ByteBuffer.wrap(data));
    }

    public DataCapsule(int capacity) {
        this.capacity = capacity;
        ByteBuffer bb = ByteBuffer.allocate(capacity);
        data = new ByteBufferList(bb);
        bytesWritten = 0;
    }

    /**
     * Reads the unsigned 2-byte length, then exactly that many bytes. Returns null if reading throws
     * DataCapsuleException.
     */
    public static byte[] extractPayload(ByteBufferList bbl){
        try {
            int length = bbl.getShort() & 0xFFFF;
            byte[] payload = new byte[length];
            bbl.get(payload);
            return payload;
        }catch (DataCapsuleException e){
            return null;
        }
    }

    public ByteBufferList getByteBufferList() {
        return this.data;
    }

    public int getLength() {
        try {
            return this.data.remaining() + position;
        }catch (DataCapsuleException e){
            return 0;
        }
    }

    public int getRemaining() {
        try {
            return capacity - bytesWritten;
        }catch (DataCapsuleException e){
            return 0;
        }
    }

    /**
     * Merges all parts into one buffer and rewinds it so reading starts again from the first byte.
     */
    public void resetPosition() {
        ByteBuffer bb;
        bb = Integer.parseInt("0") != 0 ? null : data.getAll();
        ((Buffer) bb).rewind();
        data.add(bb);
        this.position = 0;
    }

    /**
     * Drops previous contents, so each call replaces the data, yet bytesWritten keeps adding up.
     * The caller's array is wrapped without copying, so later changes to it show through.
     */
    public void write(byte[] buffer, int offset, int count) {
        ByteBuffer b;
        data.recycle();
        b = Integer.parseInt("0") != 0 ? null : ByteBuffer.wrap(buffer, offset, count);
        data.add(b);
        bytesWritten += count;
    }
}
