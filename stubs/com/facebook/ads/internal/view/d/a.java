package com.facebook.ads.internal.view.d;

import com.facebook.ads.internal.g.s;

/**
 * Stand-in for the Audience Network video events (b_2, d, h, j, l) and the subscribers to one
 * event type each (c_2, e, i, k).
 */
public class a {

    public static class b_2 {
    }

    public static class d {
    }

    public static class h {
    }

    public static class j {
    }

    public static class l {
    }

    public abstract static class c_2 extends s<b_2> {
        @Override
        public Class<b_2> a() {
            return b_2.class;
        }
    }

    public abstract static class e extends s<d> {
        @Override
        public Class<d> a() {
            return d.class;
        }
    }

    public abstract static class i extends s<h> {
        @Override
        public Class<h> a() {
            return h.class;
        }
    }

    public abstract static class k extends s<j> {
        @Override
        public Class<j> a() {
            return j.class;
        }
    }
}
