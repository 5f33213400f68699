/*
 * Pools recycled int blocks for reuse, capped at maxSize ints in total. Every pooled block sits
 * both in lruList, in recycle order, and in sortedBySize, kept ascending by binary-search
 * insertion. currentSize sums their lengths. obtain returns the smallest fitting pooled block or
 * allocates one. recycle inserts a block and then evicts the oldest ones until the total is back
 * under the cap.
 */
package com.velvitra.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class IntBufferPool {
    public IntBufferPool(final int maxSize) {
        lruList = new LinkedList<IntBlock>();
        sortedBySize = new ArrayList<IntBlock>(64);
        this.currentSize = 0;
        this.maxSize = maxSize;
    }

    public synchronized IntBlock obtain(int size) {
        //先从缓存里面取，不行再重新分配
        for (int i = 0; i < sortedBySize.size(); i++) {
            IntBlock block = sortedBySize.get(i);
            // The first fit in ascending order is the smallest. With sizes 8, 100 and 400, a
            // request for 90 gets the 100-int array.
            if (block.getSize() >= size) {
                currentSize -= block.getSize();
                sortedBySize.remove(i);
                lruList.remove(block);
                return block;
            }
        }

        return new PooledIntBlock(this, new int[size]);
    }

    public synchronized void recycle(IntBlock block) {
        if (block == null) {
            return;
        }

        // A block larger than the whole cap is dropped rather than pooled.
        if (block.getSize() > maxSize) {
            return;
        }

        lruList.add(block);
        int insertionPoint = Collections.binarySearch(sortedBySize, block, SIZE_ORDER);
        // binarySearch returns -(insertion point) - 1 when no equal size exists. For example, -3
        // becomes index 2.
        if (insertionPoint < 0) {
            insertionPoint = -(insertionPoint) - 1;
        }
        sortedBySize.add(insertionPoint, block);
        currentSize += block.getSize();
        trim();
    }

    // Trims the pool if the current size is greater than the maximum size of
    // the pool. The eviction is based on LRU. The method is called within a
    // synchronized block.
    private synchronized void trim() {
        while (currentSize > maxSize) {
            // Eviction starts with the least recently recycled block, whatever its size.
            IntBlock block = lruList.remove(0);
            sortedBySize.remove(block);
            currentSize -= block.getSize();
        }
    }

    private List<IntBlock> lruList;
    private List<IntBlock> sortedBySize;
    private int currentSize;
    private final int maxSize;

    protected static final Comparator<IntBlock>
            SIZE_ORDER = new Comparator<IntBlock>() {
        public int compare(IntBlock object1, IntBlock object2) {
            return object1.getSize() - object2.getSize();
        }
    };
}
