// Stand-in: Glide 4's manager.Lifecycle under the shrunk name c.h; hands each call on to the served Lifecycle it wraps.
package com.bumptech.glide.c;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;

public class h implements Lifecycle {
    private final Lifecycle a;

    public h(Lifecycle lifecycle) {
        a = lifecycle;
    }

    @Override
    public void addListener(LifecycleListener listener) {
        a.addListener(listener);
    }

    @Override
    public void removeListener(LifecycleListener listener) {
        a.removeListener(listener);
    }
}
