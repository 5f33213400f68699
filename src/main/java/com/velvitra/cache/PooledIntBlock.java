/*
 * Pairs an int array with its owning IntBufferPool. The package-private constructor keeps creation
 * inside this package, and recycle returns the block to that pool.
 */
package com.velvitra.cache;

public class PooledIntBlock implements IntBlock {

    PooledIntBlock(IntBufferPool pool, int[] data) {
        if (pool == null || data == null)
            throw new NullPointerException();
        this.pool = pool;
        this.data = data;
    }

    public int[] getData() {
        return data;
    }

    public int getSize() {
        return data.length;
    }

    public void recycle() {
        if (pool != null)
            pool.recycle(this);
    }

    private IntBufferPool pool; // from which the ints are obtained
    private int[] data;
}
