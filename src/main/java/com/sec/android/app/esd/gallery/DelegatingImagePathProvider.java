/*
 * Satisfies the provider interface by passing every request to a DefaultImagePathLoader it builds
 * for itself. The observer argument is not stored.
 */
package com.sec.android.app.esd.gallery;

public class DelegatingImagePathProvider implements GalleryContract2.ImagePathProvider {

    private GalleryContract2.ImagePathLoader loader = new DefaultImagePathLoader(new GalleryContract2.GalleryListener() {

    });

    public DelegatingImagePathProvider(GalleryContract2.GalleryObserver observer) {
    }

    @Override
    public String[] getImagePaths() {
        return loader.getImagePaths();
    }
}
