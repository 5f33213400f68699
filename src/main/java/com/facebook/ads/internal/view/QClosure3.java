/*
 * Forwards every h event, unchanged, to q.b(owner) under the "videoInterstitalEvent" string for a
 * q owner.
 */
package com.facebook.ads.internal.view;

class QClosure3 extends com.facebook.ads.internal.view.d.a.i {
    final q owner;

    QClosure3(q owner) {
        this.owner = owner;
    }

    @Override
    public void a(com.facebook.ads.internal.view.d.a.h event) {
        q.b(this.owner).a("videoInterstitalEvent", event);
    }
}
