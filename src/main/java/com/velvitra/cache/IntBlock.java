/*
 * Int-array block that a pool can hand out and take back.
 */
package com.velvitra.cache;

public interface IntBlock {
    public int[] getData();
    public int getSize();
    public void recycle();
}
