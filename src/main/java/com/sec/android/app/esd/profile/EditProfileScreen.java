/*
 * Loads the first stored profile and edits that ProfileData instance in place. Name and gender are
 * copied in at save time, while the picture and the mobile number are written as soon as their
 * child screens return. Picking a picture runs two activities in a row, the system content picker
 * and then ProfileCropScreen with the chosen Uri, chained through onActivityResult by request
 * code. The picture is held as a Base64 PNG in Image.fg, the same form showImage decodes. Server
 * replies come back on a Handler as 300 (saved) or 400 (failed).
 */
package com.sec.android.app.esd.profile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.samsungmall.R;
import com.sec.android.app.esd.database.DatabaseManager;
import com.sec.android.app.esd.utils.ShopperDelightUtility;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Edits the stored profile: name, gender, picture (picked, then cropped by ProfileCropScreen)
 * and mobile number (verified again through ProfilePhoneNoScreen). Save sends it with
 * ProfileApiClient.updateProfile and returns RESULT_OK, after which the caller fetches the
 * profile again.
 */
public class EditProfileScreen extends AppCompatActivity {

    /**
     * Request codes that tell onActivityResult which child screen replied, so they must stay
     * distinct.
     */
    private static final int REQUEST_PICK_IMAGE = 301;
    private static final int REQUEST_CROP_IMAGE = 302;
    private static final int REQUEST_CHANGE_MOBILE = 303;

    /**
     * The first profile from getProfile(). Every edit on this screen is made to this instance.
     */
    private ProfileData profileData;
    private RoundedImageView imageView;
    private TextView mobileView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<ProfileData> stored = DatabaseManager.getInstance().getProfileDBHelper().getProfile();
        // Without a stored profile there is nothing to edit, so the screen closes before any
        // layout is set.
        if (stored == null || stored.size() == 0) {
            ShopperDelightUtility.showToast(getString(R.string.no_profile_edit), Toast.LENGTH_SHORT);
            finish();
            return;
        }
        profileData = stored.get(0);
        setContentView(R.layout.edit_profile_screen);

        imageView = (RoundedImageView) findViewById(R.id.editprofile_image);
        showImage();
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, REQUEST_PICK_IMAGE);
            }
        });

        ((EditText) findViewById(R.id.editprofile_name)).setText(profileData.getFirstname());
        String gender = profileData.getGender();
        // Only the first letter counts, so "Male" and "M" both check male. Any other value, or
        // null, leaves neither button checked.
        if (gender != null && gender.startsWith("M")) {
            ((RadioGroup) findViewById(R.id.editprofile_gender)).check(R.id.editprofile_male);
        } else if (gender != null && gender.startsWith("F")) {
            ((RadioGroup) findViewById(R.id.editprofile_gender)).check(R.id.editprofile_female);
        }

        mobileView = (TextView) findViewById(R.id.editprofile_mobile);
        mobileView.setText(profileData.getMobile_number());
        mobileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditProfileScreen.this, ProfilePhoneNoScreen.class);
                // The new number comes back under MobileNo and is handled under
                // REQUEST_CHANGE_MOBILE.
                intent.putExtra("ISFROMEDIT", true);
                startActivityForResult(intent, REQUEST_CHANGE_MOBILE);
            }
        });

        findViewById(R.id.addressActionBar_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.addressActionBar_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile(v);
            }
        });
    }

    private void showImage() {
        if (profileData.getImage() != null && profileData.getImage().getFg() != null) {
            // fg holds Base64 image bytes. If they don't decode to a bitmap, the placeholder below
            // is shown.
            byte[] bytes = Base64.decode(profileData.getImage().getFg(), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                return;
            }
        }
        // Reached when there is no image, no fg, or decoding fails.
        imageView.setImageResource(R.drawable.tw_ic_profile_nutral);
    }

    private void saveProfile(final View saveButton) {
        if (!ShopperDelightUtility.isNetworkConnected()) {
            ShopperDelightUtility.showToast(getString(R.string.no_internet_try_again), Toast.LENGTH_SHORT);
            return;
        }
        // The name is trimmed but not checked, so an empty name is sent as is.
        profileData.setFirstname(((EditText) findViewById(R.id.editprofile_name)).getText().toString().trim());
        int checked = ((RadioGroup) findViewById(R.id.editprofile_gender)).getCheckedRadioButtonId();
        // With no button checked, getCheckedRadioButtonId returns -1 and the stored gender is
        // kept.
        if (checked == R.id.editprofile_male) {
            profileData.setGender("M");
        } else if (checked == R.id.editprofile_female) {
            profileData.setGender("F");
        }
        // Disabled while the request runs. Only the 400 reply turns it back on.
        saveButton.setEnabled(false);
        ProfileApiClient client = new ProfileApiClient(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (isFinishing()) {
                    return;
                }
                switch (msg.what) {
                    // Profile updates reply with 300/400, not the 2000/2001 that the address calls
                    // use.
                    case 300:
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case 400:
                        saveButton.setEnabled(true);
                        ShopperDelightUtility.showToast(getString(R.string.all_internal_erroos), Toast.LENGTH_SHORT);
                        break;
                    default:
                        break;
                }
            }
        });
        client.initApi();
        client.updateProfile(profileData);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Covers a cancel in every child screen. A null Intent carries nothing to apply.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                Uri uri = data.getData();
                // The picked Uri is only passed on to the crop screen; the picture changes when
                // the crop result returns.
                Intent crop = new Intent(this, ProfileCropScreen.class);
                crop.putExtra("UriFilePath", uri);
                startActivityForResult(crop, REQUEST_CROP_IMAGE);
                break;
            case REQUEST_CROP_IMAGE:
                // The cropped Bitmap comes back in the data extra.
                Bitmap bitmap = data.getParcelableExtra("data");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // PNG is lossless, so Android ignores the quality of 100. NO_WRAP keeps the Base64
                // text on one line without newlines.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                ProfileData.Image image = new ProfileData.Image();
                image.setFg(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
                profileData.setImage(image);
                imageView.setImageBitmap(bitmap);
                break;
            case REQUEST_CHANGE_MOBILE:
                // Only the local copy and its label change here. The number reaches the server
                // with the next save.
                profileData.setMobile_number(data.getStringExtra("MobileNo"));
                mobileView.setText(profileData.getMobile_number());
                break;
            default:
                break;
        }
    }
}
