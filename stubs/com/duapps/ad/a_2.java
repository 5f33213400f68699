package com.duapps.ad;

/**
 * Stand-in for the ad SDK's load result: a() is the number of ads loaded.
 */
public class a_2 {

    private final int count;

    public a_2(int count) {
        this.count = count;
    }

    public int a() {
        return count;
    }
}
