/*
 * Holds the gallery data model and starts a scan that posts its results to the given Handler. An
 * Album groups PhotoItems that share a bucket id. A PhotoItem is either a real image row or, when
 * built from text alone, a date header used by the photo grid's grouping.
 */
package com.sec.android.app.esd.gallery;

import android.os.Handler;

import java.util.ArrayList;

public class AlbumLoader {

    private Handler handler;

    public AlbumLoader(Handler handler) {
        this.handler = handler;
    }

    public void start() {
        MediaScanner.scanAlbums(handler);
    }

    /**
     * One media bucket; cover is the first photo the scanner kept for the bucket, and that photo
     * is also added to photos.
     */
    public static class Album {

        public int bucketId;
        public String name;
        public PhotoItem cover;

        public ArrayList<PhotoItem> photos = new ArrayList<>();

        public Album(int id, String name, PhotoItem cover) {
            this.bucketId = id;
            this.name = name;
            this.cover = cover;
        }

        public void addPhoto(PhotoItem photo) {
            photos.add(photo);
        }
    }

    public static class PhotoItem {

        /**
         * True only for date-header items; the photo grid uses it to choose the view type and the
         * span.
         */
        public boolean header = false;

        public int bucketId;

        public int mediaId;
        public String dateText;
        /**
         * Index within the album's own photos list, set during grouping so that a tap still names
         * the right photo after headers shift adapter positions.
         */
        public int position;

        public String path;
        public int orientation;
        public long dateTaken;

        public PhotoItem(int bucketId, int mediaId, String dateText, long dateTaken, String path, int orientation) {
            this.bucketId = bucketId;
            this.mediaId = mediaId;
            this.dateText = dateText;
            this.path = path;
            this.orientation = orientation;
            this.dateTaken = dateTaken;
        }

        /**
         * Header constructor: only dateText is set, so path stays null and the ids stay zero.
         */
        public PhotoItem(String text) {
            this.dateText = text;
        }

        public void setHeader(boolean header) {
            this.header = header;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }
}
