/*
 * Asks the media scanner to index one file. The constructor connects, onMediaScannerConnected
 * scans the stored path with its MIME type, and onScanCompleted disconnects and drops the
 * connection, so each instance handles one file.
 */
package com.sec.android.app.esd.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class ImageSaver implements MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection connection;
    private String path;
    private String mimeType;

    public ImageSaver(Context context, String path, String mimeType){
        this.path = path;
        this.mimeType = mimeType;
        connection = new MediaScannerConnection(context, this);
        connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        connection.scanFile(path, mimeType);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        connection.disconnect();
        connection = null;
    }
}
