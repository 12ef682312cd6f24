/*
 * Writes JPEG bytes to a new timestamped file under the external storage Pictures/ExampleMall
 * folder. It then hands the path to ImageSaver so the media scanner indexes the file, and returns
 * the path.
 */
package com.sec.android.app.esd.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileSaver {


    //Saves the image bytes into external storage. Returns the path of the file, or null on failure.
    public static String saveImage(Context context, byte[] imageData) {

        FileOutputStream outStream = null;
        String fileName = null;
        //Write file
        String extState = Environment.getExternalStorageDirectory().toString();
        String directoryName = extState + "/Pictures/ExampleMall/";
        // The name comes from the current millisecond, so two saves within the same millisecond
        // write to the same file.
        String imageName = "IMG_ESD_" + System.currentTimeMillis() + ".jpg";

        // mkdir creates only one level, so Pictures is made before its ExampleMall subfolder.
        // Failures are not checked here and would surface as an IOException when the file is
        // opened.
        File picturesDirectoryFile = new File(extState + "/Pictures");
        if (!picturesDirectoryFile.exists()) {
            picturesDirectoryFile.mkdir();
        }
        File mallDirectoryFile = new File(directoryName);
        if (!mallDirectoryFile.exists()) {
            mallDirectoryFile.mkdir();
        }

        File file = new File(directoryName, imageName);

        try {
            outStream = new FileOutputStream(file);
            outStream.write(imageData);
            outStream.flush();
            outStream.close();

            // fileName is set only after a complete write, so the method returns null if any step
            // above throws.
            fileName = file.getPath();
            new ImageSaver(context, fileName, "image/jpg");
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (outStream != null)
                    outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return fileName;
    }

}
