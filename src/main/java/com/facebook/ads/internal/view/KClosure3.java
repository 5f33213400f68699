/*
 * Reacts to d events for a k owner by sending the REWARDED_VIDEO_ERROR key, without the event
 * object, when k.c(owner) is non-null.
 */
package com.facebook.ads.internal.view;

import com.facebook.ads.internal.j_2;
import com.facebook.ads.internal.view.d.a.d;

class KClosure3 extends com.facebook.ads.internal.g.s<d> {
    final k owner;

    KClosure3(k owner) {
        this.owner = owner;
    }

    @Override
    public Class<d> a() {
        return d.class;
    }

    @Override
    public void a(d event) {
        if (k.c(this.owner) != null) {
            k.c(this.owner).a(j_2.REWARDED_VIDEO_ERROR.a());
        }
        // This is reached even when k.c(owner) is null.
        this.owner.e();
    }
}
