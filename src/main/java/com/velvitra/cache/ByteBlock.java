/*
 * Byte-array block that a pool can hand out and take back.
 */
package com.velvitra.cache;

public interface ByteBlock {
    public byte[] getData();
    public int getSize();
    public void recycle();
}
