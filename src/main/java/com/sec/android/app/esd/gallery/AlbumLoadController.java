/*
 * Starts an album load and hands its result on: when the runner reports albums, a shallow copy of
 * the list is stored in GalleryFragment's static albums field. The listener, if one was given,
 * then receives that stored field rather than the runner's argument.
 */
package com.sec.android.app.esd.gallery;

import java.util.ArrayList;

public class AlbumLoadController implements GalleryContract.LoadController{

    private GalleryContract.Loadable loader;

    private GalleryContract.AlbumsLoadedListener listener;

    public AlbumLoadController(GalleryContract.AlbumsLoadedListener listener )
    {
        this.listener  = listener;
        loader = new AlbumLoadRunner(new GalleryContract.AlbumsReadyCallback() {
            @Override
            public void onAlbumsReady(ArrayList<AlbumLoader.Album> albums) {
                // The copy is a new list holding the same Album objects, so the scanner's list and
                // the shared list are separate but share their albums.
                GalleryFragment.setAlbums(new ArrayList<AlbumLoader.Album>(albums));
                if (AlbumLoadController.this.listener != null) {
                    AlbumLoadController.this.listener.onAlbumsLoaded(GalleryFragment.albums);
                }
            }
        });
    }

    @Override
    public void load() {
            loader.load();
    }
}
