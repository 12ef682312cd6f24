// Stand-in for the class Glide's annotation processor generates from the app's AppGlideModule
// (the build runs no processor): Glide finds it by name, applies ESDAppGlideModule, and builds the
// app's GlideRequestManager for every request manager.
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.c.h;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.sec.android.app.esd.utils.ESDAppGlideModule;
import com.sec.android.app.esd.utils.GlideRequestManager;

import java.util.Collections;
import java.util.Set;

final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final ESDAppGlideModule appGlideModule = new ESDAppGlideModule();

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return (glide, lifecycle, treeNode, context) ->
                new GlideRequestManager(new e_2(glide), new h(lifecycle), treeNode::getDescendants, context);
    }
}
