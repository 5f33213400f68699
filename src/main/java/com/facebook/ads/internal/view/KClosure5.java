/*
 * Callback for a k owner that runs its impression logic once: k.b(owner).b() gates the block and
 * k.b(owner).a() is called first inside it, so later calls of a() skip everything.
 */
package com.facebook.ads.internal.view;

import android.text.TextUtils;

import com.facebook.ads.internal.j_2;

import java.util.HashMap;
import java.util.Map;

class KClosure5 extends com.facebook.ads.internal.j.a_2.a_3 {
    final k owner;

    KClosure5(k owner) {
        this.owner = owner;
    }

    @Override
    public void a() {
        // Reports the impression only the first time
        if (!k.b(this.owner).b()) {
            k.b(this.owner).a();
            Map<String, String> map = new HashMap<>();
            // With an empty or null k.e(owner) no map is filled or sent, but the
            // REWARDED_VIDEO_IMPRESSION notice below still goes out.
            if (!TextUtils.isEmpty(k.e(this.owner))) {
                k.d(this.owner).a(map);
                map.put("touch", com.facebook.ads.internal.util.g.a(this.owner.a()));
                com.facebook.ads.internal.g.g.a(k.f(this.owner)).a(k.e(this.owner), map);
            }
            if (k.c(this.owner) != null) {
                k.c(this.owner).a(j_2.REWARDED_VIDEO_IMPRESSION.a());
            }
        }
    }
}
