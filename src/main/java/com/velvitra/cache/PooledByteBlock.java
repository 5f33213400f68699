/*
 * Wraps a byte array with the ByteBufferPool it came from. Its size is the array length, and
 * recycle hands the block back to that pool.
 */
package com.velvitra.cache;

public class PooledByteBlock implements ByteBlock {
    private ByteBufferPool pool; // from which the bytes are obtained
    private byte[] data;

    public PooledByteBlock(ByteBufferPool pool, byte[] data) {
        if (pool == null || data == null)
            throw new NullPointerException();
        this.pool = pool;
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public int getSize() {
        return data.length;
    }

    public void recycle() {
        if (pool != null)
            pool.recycle(this);
    }
}
