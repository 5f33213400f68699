/*
 * Forwards every j event, unchanged, to q.b(owner) under the "videoInterstitalEvent" string for a
 * q owner.
 */
package com.facebook.ads.internal.view;

class QClosure2 extends com.facebook.ads.internal.view.d.a.k {
    final q owner;

    QClosure2(q owner) {
        this.owner = owner;
    }

    @Override
    public void a(com.facebook.ads.internal.view.d.a.j event) {
        q.b(this.owner).a("videoInterstitalEvent", event);
    }
}
