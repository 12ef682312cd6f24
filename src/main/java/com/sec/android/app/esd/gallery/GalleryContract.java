/*
 * Declares the callback chain for an album load: LoadController and Loadable start it,
 * AlbumsReadyCallback receives the raw result, and AlbumsLoadedListener is told once the result is
 * stored.
 */
package com.sec.android.app.esd.gallery;

import java.util.ArrayList;

public interface GalleryContract {

    interface Loadable {
        void load();
    }

    interface LoadController {
        void load();
    }

    interface AlbumsReadyCallback {
        void onAlbumsReady(ArrayList<AlbumLoader.Album> albums);
    }

    interface AlbumsLoadedListener {

        void onAlbumsLoaded(ArrayList<AlbumLoader.Album> albums);

    }
}
