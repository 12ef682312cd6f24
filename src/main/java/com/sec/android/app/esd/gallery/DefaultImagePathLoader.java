/*
 * Supplies the saved image paths through the loader interface by asking GalleryFileUtility for
 * them on each call.
 */
package com.sec.android.app.esd.gallery;

public class DefaultImagePathLoader implements GalleryContract2.ImagePathLoader {


    public DefaultImagePathLoader (GalleryContract2.GalleryListener listener) {

    }

    @Override
    public String[] getImagePaths() {
        return (new GalleryFileUtility()).getSavedImagePaths();
    }
}
