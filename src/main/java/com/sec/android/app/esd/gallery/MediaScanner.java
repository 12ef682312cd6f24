/*
 * Scans MediaStore's external images on a new background thread, newest first by date taken, and
 * groups the rows that point at existing, non-empty files into albums keyed by bucket id. Each
 * photo gets a display date string. Each album's cover is the first photo kept for it, which under
 * this sort is its newest. Albums keep first-seen order, except that the first album whose first
 * kept file lies under DCIM/Camera is placed at the front. The finished list goes out as msg.obj
 * through the given Handler, which delivers it on that Handler's thread.
 */
package com.sec.android.app.esd.gallery;

import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.SparseArray;

import com.sec.android.app.esd.utils.ShoppersDelightApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class MediaScanner {

    /**
     * Returns at once. If the query completes without throwing, the handler gets one message,
     * carrying an empty list when the cursor is null or no row qualifies.
     */
    public static void scanAlbums(final Handler handler) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                String[] PROJECTION = {
                        MediaStore.Images.ImageColumns._ID,
                        MediaStore.Images.ImageColumns.BUCKET_ID,
                        MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.ImageColumns.DATA,
                        MediaStore.Images.Media.DATE_TAKEN,
                        MediaStore.Images.Media.ORIENTATION
                };


                ArrayList<AlbumLoader.Album> albums = new ArrayList<>();


                // Maps bucket id to its album, so each row can find the album already made for its
                // bucket.
                SparseArray<AlbumLoader.Album> map = new SparseArray<>();
                // Newest first, so every album's photos and its cover follow that order.
                String sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC";

                // The trailing slash makes this a folder prefix: files under DCIM/Camera or its
                // subfolders match, but a sibling folder such as DCIM/CameraRoll does not.
                String cameraFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera/";
                boolean isCameraAdded = false;

                String select = "";
                Cursor cursor = null;
                try {

                    // Uses the application context, so the scan does not depend on any activity.
                    cursor = MediaStore.Images.Media.query(ShoppersDelightApplication.getAppContext().getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, select, null, sortOrder);

                    if (cursor != null) {

                        while (cursor.moveToNext()) {
                            Integer id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));

                            Integer bucketId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                            String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                            String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));


                            Long dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
                            int orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));

                            // Rows whose path is empty, or whose file is missing or zero bytes,
                            // are dropped, so they appear in no album and in no count.
                            if (data == null || data.length() == 0) {
                                continue;
                            }
                            File file = new File(data);

                            if (!file.exists() || file.length() == 0) {
                                continue;
                            }

                            Calendar cal = Calendar.getInstance();
                            cal.setTimeInMillis(dateTaken);
                            int picYear = cal.get(Calendar.YEAR);
                            // The year check leaves the year out for photos taken this year and
                            // adds it for older ones.
                            int thisYear = Calendar.getInstance().get(Calendar.YEAR); // Get current year

                            // SimpleDateFormat uses the default locale and time zone, so the
                            // header text, and thus the grouping, follows the device settings.
                            SimpleDateFormat dateFormat = thisYear == picYear ? new SimpleDateFormat("d, MMMM") : new SimpleDateFormat("d, MMMM yyyy");

                            String dateTaken1S = dateFormat.format(dateTaken);

                            AlbumLoader.PhotoItem photoItem = new AlbumLoader.PhotoItem(bucketId, id, dateTaken1S, dateTaken, data, orientation);


                            AlbumLoader.Album album = map.get(bucketId);
                            // The first kept row of a bucket creates its album, with that photo as
                            // the cover.
                            if (album == null) {

                                album = new AlbumLoader.Album(bucketId, bucketName, photoItem);
                                map.put(bucketId, album);

                                // Only the first Camera-folder album goes to index 0; every other
                                // album is appended in first-seen order.
                                if (!isCameraAdded && cameraFolder != null && data.startsWith(cameraFolder)) {
                                    albums.add(0, album);
                                    isCameraAdded = true;
                                } else {
                                    albums.add(album);
                                }
                            }
                            // Every kept row, the cover included, is added to its album.
                            album.addPhoto(photoItem);
                        }
                    }
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
                // Only obj is set; the handler in AlbumLoadRunner treats any message it gets as a
                // result.
                Message msg = Message.obtain();
                msg.obj = albums;
                handler.sendMessage(msg);

            }
        }).start();
    }
}
