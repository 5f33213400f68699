/*
 * Keeps recycled byte blocks for reuse, up to maxBytes bytes in total. Each pooled block is in
 * both lists at once: lruList in recycle order and sortedBySize in ascending size. currentBytes is
 * the sum of their sizes. obtain hands out the smallest pooled block that fits, or a new one.
 * recycle adds a block and evicts the oldest until the total fits.
 */
package com.velvitra.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class ByteBufferPool {
    private List<ByteBlock> lruList;
    private List<ByteBlock> sortedBySize;
    private int currentBytes;
    private final int maxBytes;

    public ByteBufferPool(final int maxBytes) {
        lruList = new LinkedList<ByteBlock>();
        sortedBySize = new ArrayList<ByteBlock>(64);
        this.currentBytes = 0;
        this.maxBytes = maxBytes;
    }

    public synchronized ByteBlock obtain(int size) {
        //先从缓存里面取，不行再重新分配
        for (int i = 0; i < sortedBySize.size(); i++) {
            ByteBlock block = sortedBySize.get(i);
            // The list is ascending, so the first match is the smallest fit. With pooled sizes 16,
            // 64 and 256, a request for 50 returns the 64 block at its full length.
            if (block.getSize() >= size) {
                currentBytes -= block.getSize();
                sortedBySize.remove(i);
                lruList.remove(block);
                return block;
            }
        }

        // A new block counts toward currentBytes only once it is recycled.
        return new PooledByteBlock(this, new byte[size]);
    }

    public synchronized void recycle(ByteBlock block) {
        if (block == null) {
            return;
        }

        if (block.getSize() > maxBytes) {
            return;
        }

        lruList.add(block);
        int insertionPoint = Collections.binarySearch(sortedBySize, block, SIZE_ORDER);
        if (insertionPoint < 0) {
            insertionPoint = -(insertionPoint) - 1;
        }
        sortedBySize.add(insertionPoint, block);
        currentBytes += block.getSize();
        trim();
    }

    // Trims the pool if the current size is greater than the maximum size of
    // the pool. The eviction is based on LRU. The method is called within a
    // synchronized block.
    private synchronized void trim() {
        while (currentBytes > maxBytes) {
            // The head of lruList was recycled longest ago. With maxBytes 100 holding 60 then 30,
            // recycling 20 gives 110 and evicts the 60, leaving 50.
            ByteBlock block = lruList.remove(0);
            sortedBySize.remove(block);
            currentBytes -= block.getSize();
        }
    }

    protected static final Comparator<ByteBlock>
            SIZE_ORDER = new Comparator<ByteBlock>() {
        public int compare(ByteBlock object1, ByteBlock object2) {
            return object1.getSize() - object2.getSize();
        }
    };
}
