/*
 * On any d event, calls finish() on what q.a(owner) returns, without reading the event.
 */
package com.facebook.ads.internal.view;

import com.facebook.ads.internal.view.d.a.d;

class QClosure extends com.facebook.ads.internal.view.d.a.e {
    final q owner;

    QClosure(q owner) {
        this.owner = owner;
    }

    @Override
    public void a(d event) {
        q.a(this.owner).finish();
    }
}
