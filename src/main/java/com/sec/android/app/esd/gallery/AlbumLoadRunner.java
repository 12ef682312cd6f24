/*
 * Bridges the background scan back to a callback through a Handler whose handleMessage casts
 * msg.obj to the album list and passes it on.
 */
package com.sec.android.app.esd.gallery;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class AlbumLoadRunner implements GalleryContract.Loadable{

    private GalleryContract.AlbumsReadyCallback callback;

    public AlbumLoadRunner(GalleryContract.AlbumsReadyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void load() {
        // A Handler built with no Looper argument binds to the calling thread's Looper, so load()
        // must run on a thread that has one, and the callback then runs on that thread.
        AlbumLoader albumLoader = new AlbumLoader(new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ArrayList<AlbumLoader.Album> albums = (ArrayList<AlbumLoader.Album>) msg.obj;
                 callback.onAlbumsReady(albums);
            }
        });
        albumLoader.start();
    }
}
