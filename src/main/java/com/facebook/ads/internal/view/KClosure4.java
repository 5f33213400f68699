/*
 * Subscribes a k owner to l events; each one triggers k.d(owner).a() unless k.d(owner) returns
 * null, and the event object itself is never read.
 */
package com.facebook.ads.internal.view;

class KClosure4 extends com.facebook.ads.internal.g.s<com.facebook.ads.internal.view.d.a.l> {
    final k owner;

    KClosure4(k owner) {
        this.owner = owner;
    }

    @Override
    public Class<com.facebook.ads.internal.view.d.a.l> a() {
        return com.facebook.ads.internal.view.d.a.l.class;
    }

    @Override
    public void a(com.facebook.ads.internal.view.d.a.l event) {
        if (k.d(this.owner) != null) {
            k.d(this.owner).a();
        }
    }
}
