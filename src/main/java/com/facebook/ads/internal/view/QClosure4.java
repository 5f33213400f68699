/*
 * Forwards every b_2 event, unchanged, to q.b(owner) under the "videoInterstitalEvent" string for
 * a q owner.
 */
package com.facebook.ads.internal.view;

class QClosure4 extends com.facebook.ads.internal.view.d.a.c_2 {
    final q owner;

    QClosure4(q owner) {
        this.owner = owner;
    }

    @Override
    public void a(com.facebook.ads.internal.view.d.a.b_2 event) {
        q.b(this.owner).a("videoInterstitalEvent", event);
    }
}
