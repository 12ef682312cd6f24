/*
 * Manages a hidden .ESD folder on external storage that holds copies of bookmarked images, and
 * keeps it in step with bookmark rows in DatabaseManager's image bookmark helper. The copy methods
 * write <name>.png files and add a row keyed by that name together with the source gallery path.
 * The remove and delete methods drop the file and its row together, and getSavedImagePaths prunes
 * files when no rows exist. A .GALLERY subfolder separately holds reduced JPEG thumbnails that
 * getProcessedImagePath writes with the source EXIF orientation, and releaseResources empties it.
 */
package com.sec.android.app.esd.gallery;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.Log;

import com.sec.android.app.esd.database.DatabaseManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;

public class GalleryFileUtility {

    /**
     * Used only by the log line in copyFileToEsdFolder for a null or empty source path.
     */
    private final String logTag = "GalleryUtility";

    /**
     * Initialize the gallery file utility
     */
    public GalleryFileUtility() {

    }

    /**
     * Returns the absolute paths of the regular files in .ESD, or null when the folder cannot be
     * listed or no bookmark rows exist. Subfolders such as .GALLERY are skipped by the isFile
     * filter, so thumbnails are never listed or deleted here.
     */
    public String[] getSavedImagePaths() {

        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.ESD/";
        File imagesDirectory = new File(path);

        File[] files = imagesDirectory.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isFile();
            }
        });

        //Return null if the folder cannot be listed
        if (files == null) {
            // listFiles returns null when the directory is missing or unreadable, for example
            // before the first copy has created it.
            return null;
        }

        List<BookmarkedInfoModel> infoList = DatabaseManager.getInstance().getImageBookmarkHelper().getAllBookmarkedLists();

        // With no bookmark rows, every listed file is treated as orphaned and deleted, and the
        // caller gets null, the same as for an empty folder.
        if (infoList == null || infoList.size() == 0) {
            for (File file : files) {
                file.delete();
            }
            return null;
        }

        //Clean the sd card from copy operation failed files
        for(int i = 0; i < files.length; i++){
            File f = files[i];
            // A zero-length file is what remains when a copy created its destination but wrote
            // nothing, so it is deleted before the final listing.
            if(!f.exists() || f.length() == 0){
                f.delete();
            }
        }

        // The folder is listed again so that the paths of the files just deleted are not returned.
        files = imagesDirectory.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isFile();
            }
        });

        //Return null if the folder cannot be listed
        if (files == null) {
            return null;
        }

        String[] filePaths = new String[files.length];

        // The array is filled from its end, which reverses the listing order: a listing of a, b, c
        // gives c, b, a. listFiles guarantees no order, so this is not a sort by name or time.
        int count = filePaths.length - 1;

        for(File file : files) {
            filePaths[count] = file.getAbsolutePath();
            --count;
        }

        return filePaths;
    }

    /**
     * Copy the file to .ESD folder
     * @param atFilePath String : file path to copy in .ESD folder
     */
    //NOTE: FilePath may be invalid to copy
    public boolean copyFileToEsdFolder(String atFilePath, long atOptionalName) {
        // Copies the file at atFilePath to .ESD/<atOptionalName>.png. If the copy is non-empty, it
        // stores a bookmark row with atOptionalName as text for the file name and atFilePath as
        // the gallery path. Returns true only in that case; a null or empty path just logs and
        // returns false.
        boolean imageCopyStatus = false;
        if (atFilePath != null && !atFilePath.isEmpty()) {

            String folderPath_root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

            File myEsdDir = new File(folderPath_root + ".ESD" + File.separator);
            if (!myEsdDir.exists()) {
                // mkdir creates only .ESD itself and its result is not checked; if the folder is
                // still missing, createNewFile below throws and the method returns false.
                myEsdDir.mkdir();
            }

            String picturePath = Environment
                    .getExternalStorageDirectory().toString() + "/"
                    + ".ESD" + "/" + atOptionalName + ".png";

            File todir = new File(picturePath);
            File fromdir = new File(atFilePath);

            // The destination is created empty before the source is checked, so a missing source
            // leaves a zero-length .png, which getSavedImagePaths later deletes. An existing file
            // with the same name is reused and truncated by FileOutputStream below.
            if (!todir.exists()) {
                try {
                    todir.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            if (fromdir.exists()) {

            } else {
                return false;
            }

            // Try-with-resources closes both channels even if the transfer throws. transferFrom
            // copies src.size() bytes into the destination starting at position 0.
            try (FileChannel src = new FileInputStream(fromdir).getChannel();
                 FileChannel dst = new FileOutputStream(todir).getChannel()) {

                if(dst != null && src != null) {
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                }
                // Success is judged from the destination's length on disk, not from the byte count
                // that transferFrom returns.
                if (todir.exists() && todir.length() > 0) {
                    imageCopyStatus = true;

                    //Add the bookmark in DB
                    BookmarkedInfoModel infoModel = new BookmarkedInfoModel();
                    infoModel.setFileName(atOptionalName + "");
                    infoModel.setGalleryPath(atFilePath);
                    // The row is added only after a non-empty copy exists, so every row written
                    // here has a matching file when it is written.
                    DatabaseManager.getInstance().getImageBookmarkHelper().addBookmark(infoModel);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // On any I/O failure no row is added and false is returned.
                imageCopyStatus = false;
            } catch (IOException e) {
                e.printStackTrace();
                imageCopyStatus = false;
            }

        }
        else {
            Log.d(logTag, "copyFileToESDFolder source file path is null or empty");
        }

        return imageCopyStatus;
     }

    //NOTE: FilePath may be invalid to copy
    public boolean copyFileToEsdFolderTimestamped(String atFilePath) {
        // Performs the same copy and bookmark steps as copyFileToEsdFolder, with the name taken
        // from the current time in milliseconds. atFilePath is not checked, so a null path makes
        // new File throw NullPointerException.
        boolean imageCopyStatus = false;

        String folderPath_root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

        File myEsdDir = new File(folderPath_root + ".ESD" + File.separator);
        if (!myEsdDir.exists()) {
            myEsdDir.mkdir();
        }

        // Two calls within the same millisecond get the same name: the second overwrites the first
        // copy and adds another row with that name.
        long atOptionalName = System.currentTimeMillis();

        String picturePath = Environment
                .getExternalStorageDirectory().toString() + "/"
                + ".ESD" + "/" + atOptionalName + ".png";

        File todir = new File(picturePath);
        File fromdir = new File(atFilePath);

        if (!todir.exists()) {
            try {
                todir.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        if (fromdir.exists()) {

        } else {
            return false;
        }

        try (FileChannel src = new FileInputStream(fromdir).getChannel();
             FileChannel dst = new FileOutputStream(todir).getChannel()) {

            if(dst != null && src != null) {
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
            }
            if (todir.exists() && todir.length() > 0) {
                imageCopyStatus = true;

                //Add the bookmark in DB
                BookmarkedInfoModel infoModel = new BookmarkedInfoModel();
                infoModel.setFileName(atOptionalName + "");
                infoModel.setGalleryPath(atFilePath);
                DatabaseManager.getInstance().getImageBookmarkHelper().addBookmark(infoModel);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            imageCopyStatus = false;
        } catch (IOException e) {
            e.printStackTrace();
            imageCopyStatus = false;
        }

        return imageCopyStatus;
    }

    /**
     * isDeletion selects the lookup key. True checks by the stored .ESD file name (without .png),
     * false checks by the original gallery path, and the other argument is ignored.
     */
    public boolean isBookmarkedImage(String filePath, String fileName, boolean isDeletion){

        if(isDeletion){
            return DatabaseManager.getInstance().getImageBookmarkHelper().isImageBookmarked(fileName);
        }

        return DatabaseManager.getInstance().getImageBookmarkHelper().isImageBookmarkedFromGalleryPath(filePath);
    }

    /**
     * A case-insensitive substring test, so any path containing the app's Pictures subfolder
     * prefix matches. filePath must be non-null.
     */
    public static boolean isInAppPicturesFolder(String filePath){
        String appPicturesPath =  Environment.getExternalStorageDirectory().toString() + "/Pictures/ExampleMall/";
        return filePath.toLowerCase().contains(appPicturesPath.toLowerCase());
    }

    /**
     * Deletes a .png copy and its bookmark row, and returns true whether or not anything was found
     * or deleted. If isDeletion is true, fileName is the stored name without .png; if false, the
     * name is looked up from filePath.
     */
    public boolean removeBookmark(String filePath, String fileName, boolean isDeletion){

        if(isDeletion){
            //This scenario is used for deleteBookmark
            String picturePath = Environment
                    .getExternalStorageDirectory().toString() + "/"
                    + ".ESD" + "/" + fileName + ".png";
            File backgroundImage = new File(picturePath);
            backgroundImage.delete();

            //Remove the bookmark in DB
            DatabaseManager.getInstance().getImageBookmarkHelper().deleteBookmark(fileName);

        } else {
            String oldBookmarkedName = DatabaseManager.getInstance().getImageBookmarkHelper().getBookmarkedFileNameFromGalleryPath(filePath);

            // The looked-up name must be non-null; an empty name skips removal entirely.
            if (oldBookmarkedName.length() > 0) {
                String picturePath = Environment
                        .getExternalStorageDirectory().toString() + "/"
                        + ".ESD" + "/" + oldBookmarkedName + ".png";
                File backgroundImage = new File(picturePath);
                backgroundImage.delete();

                //Remove the bookmark in DB
                DatabaseManager.getInstance().getImageBookmarkHelper().deleteBookmark(oldBookmarkedName);
            }
        }

        return true;
    }

    /**
     * Delete the file from SD Card
     * @param filePath String : file path to delete in .ESD folder
     */
    public boolean deleteFile(String filePath) {

        // Returns the result of File.delete, so it is false for a missing file or a non-empty
        // directory, as well as for null or empty input.
        boolean status = false;

        if(filePath !=null && filePath.length() > 0) {
            File file = new File(filePath);
            status = file.delete();
        }

        return status;
    }

    /**
     * Delete the file and bookmark from SD Card
     * @param filePath String : file path to delete in .ESD folder
     */
    public boolean deleteFileAndBookmark(String filePath) {
        // The bookmark key is the file name up to its first dot, so .../.ESD/12345.png gives
        // 12345, matching the names written by the copy methods. The row is deleted even if the
        // file delete fails, and true is always returned.
        File file = new File(filePath);
        file.delete();

        String[] bookmarkPath = file.getName().split("\\.");

        DatabaseManager.getInstance().getImageBookmarkHelper().deleteBookmark(bookmarkPath[0]);

        return true;
    }

    /**
     * Create an image loader options for display options
     */
    public com.nostra13.universalimageloader.core.DisplayImageOptions createImageLoaderOptions() {
        // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha. EXACTLY scales the image
        // down to the exact target size, and considerExifParams applies the EXIF rotation when
        // displaying.
        return new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .considerExifParams(true)
                .build();
    }

    /**
     * Writes a reduced JPEG copy of the image at path into .ESD/.GALLERY and returns its path, or
     * null if decoding, writing or the EXIF update fails. Each call creates a new file named by
     * the current time in milliseconds, and releaseResources removes them.
     */
    public static String getProcessedImagePath(String path) {
        String thumbnailPath = null;
        File thumbnailDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".ESD" + File.separator + ".GALLERY" + File.separator);

        if (!thumbnailDir.exists()) {
            thumbnailDir.mkdirs();
        }

        //Read the EXIF orientation of the source image
        int orientation = 1;
        // orientation stays 1 if reading the EXIF data throws. A readable file without the tag
        // gives ORIENTATION_UNDEFINED.
        try {
            ExifInterface exif = new ExifInterface(path); //We don't need to call close() function here
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        } catch (IOException e) {
            e.printStackTrace();
        }

        //Generate a low size thumbnail
        Bitmap thumbnail = decodeSampledBitmap(path, GalleryFileUtility.getScreenWidth() / 2, GalleryFileUtility.getScreenHeight() / 2);

        // The thumbnail is sampled down by a power of two toward half the screen size. If decoding
        // fails it is null, compress throws, and the catch below leaves filePath null.
        String filePath = null;
        try{
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Quality 50 of 100 gives a smaller file. A Bitmap carries no EXIF data, so the
            // orientation has to be written back afterwards.
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 50, out);
            byte[] data = out.toByteArray();

            filePath = thumbnailDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpeg";
            File destinationFile = new File(filePath);
            try(FileOutputStream fos = new FileOutputStream(destinationFile)) {
                fos.write(data);
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                filePath = null; //If there is an exception then set the file path as null
            }
        } catch(Exception ex) {
            ex.printStackTrace();
            filePath = null;
        }

        //Save the orientation exif to the filePath created above
        try {
            ExifInterface exif = new ExifInterface(filePath);
            // Copies the source orientation into the thumbnail so that viewers rotate it like the
            // original, since the decode ignored EXIF.
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
            // thumbnailPath is set only after saveAttributes returns, so any exception in this
            // block leaves the result null.
            thumbnailPath = filePath;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return thumbnailPath;
    }

    public static int getScreenWidth () {
        // Resources.getSystem() gives system-wide display metrics without needing a Context.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight () {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * calculate insampleSize
     * @param options
     * @param reqWidth width of the required image
     * @param reqHeight height of the required image
     * @return insample size
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int width = options.outWidth;
        int height = options.outHeight;

        // A value of 1 means no sampling. It is returned when the image already fits, or when its
        // bounds are unknown because a failed decode left outWidth and outHeight at -1.
        int inSampleSize = 1;

        // Example: a 4000x3000 image with 540x960 required halves to 2000x1500. Since 1500>=960
        // and 2000>=540, the size doubles to 2; then 750<960 stops the loop, giving 2 and a
        // 2000x1500 decode.
        if (width > reqWidth || height > reqHeight) {

            int halfWidth = width / 2;
            int halfHeight = height / 2;

            // Calculate the largest inSampleSize value that is a power of 2
            // and keeps both height and width larger than the requested heights.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Decodes in two passes. The first pass, with inJustDecodeBounds, fills only outWidth and
     * outHeight without allocating pixels; the second decodes at the chosen sampling. Returns null
     * if the file cannot be decoded.
     */
    private static Bitmap decodeSampledBitmap(String pathName, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        // Calculate inSampleSize

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);


        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(pathName, options);
    }

    /**
     * Deletes the thumbnails in .ESD/.GALLERY but keeps the folder, so any path returned earlier
     * by getProcessedImagePath no longer exists afterwards.
     */
    public static void releaseResources() {
        File thumbnailDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".ESD" + File.separator + ".GALLERY" + File.separator);

        if(!thumbnailDir.exists()){
            return;
        }

        File files[] = thumbnailDir.listFiles();

        if(files != null && files.length != 0) {
            for (File file : files) {
                file.delete();
            }
        }
    }

}
