/*
 * Groups the callback types and the two path-returning interfaces that the gallery loader and
 * provider classes implement.
 */
package com.sec.android.app.esd.gallery;

public interface GalleryContract2 {

    // Marker Interfaces
    public interface GalleryObserver {

    }

    public interface GalleryListener {

    }


    public interface ImagePathProvider {

        String[] getImagePaths();
    }

    public interface ImagePathLoader {

        String[] getImagePaths();
    }

}
