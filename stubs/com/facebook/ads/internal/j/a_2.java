package com.facebook.ads.internal.j;

/**
 * Stand-in for the Audience Network viewability check; a_3.a() runs when the view counts as seen.
 */
public class a_2 {

    public abstract static class a_3 {
        public abstract void a();
    }
}
