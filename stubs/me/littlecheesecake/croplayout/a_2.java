// Stand-in (the crop layout library is not served): its editable image under the shrunk name a_2,
// the picture at a file path and its crop box (a() sets it) in the picture's own pixels.
package me.littlecheesecake.croplayout;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class a_2 {
    final int width;
    final int height;
    final Bitmap bitmap;
    me.littlecheesecake.croplayout.b.a_2 box;

    public a_2(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        width = options.outWidth;
        height = options.outHeight;
        // Decoded at most about 2048 pixels wide or high; the box stays in full-size pixels.
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(width, height) / options.inSampleSize > 2048) {
            options.inSampleSize *= 2;
        }
        bitmap = BitmapFactory.decodeFile(imagePath, options);
    }

    /** setBox. */
    public void a(me.littlecheesecake.croplayout.b.a_2 box) {
        this.box = box;
    }
}
