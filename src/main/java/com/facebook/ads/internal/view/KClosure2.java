/*
 * Handles b_2 events for a k owner: a() returns the event class, and the other a() sends the
 * REWARDED_VIDEO_COMPLETE key with the event when k.c(owner) is non-null.
 */
package com.facebook.ads.internal.view;

import com.facebook.ads.internal.j_2;

class KClosure2 extends com.facebook.ads.internal.g.s<com.facebook.ads.internal.view.d.a.b_2> {
    final k owner;

    KClosure2(k owner) {
        this.owner = owner;
    }

    @Override
    public Class<com.facebook.ads.internal.view.d.a.b_2> a() {
        return com.facebook.ads.internal.view.d.a.b_2.class;
    }

    @Override
    public void a(com.facebook.ads.internal.view.d.a.b_2 event) {
        if (k.c(this.owner) != null) {
            k.c(this.owner).a(j_2.REWARDED_VIDEO_COMPLETE.a(), event);
        }
        // This runs whether or not the null check passed, so every b_2 event ends with owner.e().
        this.owner.e();
    }
}
