/*
 * Lets the user crop an image picked elsewhere and returns the result to the caller. The caller
 * passes a Uri as the "UriFilePath" extra; loadImageFromIntent resolves it to a file path through
 * the media store when it can and shows the image in a CropImageView held to a fixed aspect ratio.
 * Done scales the crop to 200x200 and returns it as the "data" extra with RESULT_OK. Cancel and a
 * missing storage permission return RESULT_CANCELED, while a missing Uri finishes without setting
 * a result, which Android reports to the caller as canceled by default.
 */
package com.sec.android.app.esd.profile;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.samsungmall.R;
import com.sec.android.app.esd.gallery.cropper.CropImageView;
import com.sec.android.app.esd.utils.ImageLoaderHelper;
import com.sec.android.app.esd.utils.PermissionUtils;

public class ProfileCropScreen extends AppCompatActivity {

    private static String TAG = "ProfileCropScreen" ;
    private CropImageView cropImageView = null ;

    @Override
    public void onResume() {
        super.onResume() ;

        // Checked again whenever the screen comes to the foreground, so it closes as canceled if
        // storage permission is missing at that point.
        if(!PermissionUtils.hasStoragePermission(this)) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(!PermissionUtils.hasStoragePermission(this)) {
            setResult(RESULT_CANCELED);
            finish();
            // Returning here skips setContentView, so no views are looked up for an activity that
            // is already finishing.
            return ;
        }

        setContentView(R.layout.activity_profile_crop_screen);

        // The loader configuration is applied before loadImage asks the same helper for its image
        // loader.
        ImageLoaderHelper.getInstance(getApplicationContext()).applyLoaderConfig();
        cropImageView = (CropImageView)findViewById(R.id.profile_crop_image);

        findViewById(R.id.addressActionBar_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        ((TextView)findViewById(R.id.addressActionBar_save)).setText(getString(R.string.done));
        findViewById(R.id.addressActionBar_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A null crop does nothing and the screen stays open; any exception is only
                    // logged, so the user can try again.
                    Bitmap bitmap = cropImageView.getCroppedImage();
                    if (bitmap != null) {
                        // The crop is scaled to exactly 200 by 200 pixels with filtering, whatever
                        // size was selected.
                        Bitmap bp = Bitmap.createScaledBitmap(bitmap, 200, 200, true);
                        Intent intent = new Intent();
                        intent.putExtra("data", bp);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }catch (Exception e1)
                {
                    Log.e(TAG,"error msg ="+e1.getMessage());
                }
            }
        });

        loadImageFromIntent();
    }

    private void loadImage(String filePath)
    {
        // Resets the view before loading, fades the image in over 1000 ms, caches it in memory and
        // on disk, and applies the EXIF orientation so rotated photos show upright.
        com.nostra13.universalimageloader.core.DisplayImageOptions opts = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(1000))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        ImageLoaderHelper.getInstance(getApplicationContext()).getImageLoader().displayImage(filePath, cropImageView, opts);
        cropImageView.setFixedAspectRatio(true);
        // After 100 ms the crop view is measured and drawn again, giving the asynchronous load
        // time to set the image; a slower load is not waited for.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cropImageView.requestLayout();
                cropImageView.invalidate();
            }
        },100) ;

    }
    public void loadImageFromIntent() {
        Uri uri = getIntent().getParcelableExtra("UriFilePath");
        if(uri==null) {
            Log.e(TAG,"Null Url exit now");
            finish();
            return;
        }
        Cursor cursor = null;
        try {
            // Asks the media store only for the DATA column, which holds the image's file path.
            String[] projection = {MediaStore.Images.Media.DATA};
            cursor = getContentResolver().query(uri, projection, null, null, null);
            // When the cursor is null or not on its first row, the raw Uri string is handed to the
            // loader instead.
            if (cursor != null && cursor.isFirst()) {
                cursor.moveToFirst();
                int index = cursor.getColumnIndex(projection[0]);
                String filePath = cursor.getString(index);
                if (filePath != null && filePath.length() > 0) {
                    filePath="file://"+filePath ;
                    loadImage(filePath);
                }
            } else {
                loadImage(uri.toString());
            }
        } catch (Exception e) {
            // A failed query or load is only logged, leaving the screen open with no image.
            Log.d(TAG, "Exception occured" + e.getMessage());
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

}
