/*
 * Wraps Android runtime permissions. has* methods read the current grant state, request* methods
 * open the system dialog tagged with one of the REQUEST_ codes, and shouldShow* methods ask
 * whether a rationale is due. The grant result reaches the calling Activity later through
 * onRequestPermissionsResult with the same code, which AnalyticsLogger.logPermissionResult
 * switches on. Helpers also open the app's settings page, detect a ready SIM and prompt the user
 * to enable a mobile network.
 */
package com.sec.android.app.esd.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.samsungmall.R;

public class PermissionUtils {

    public static boolean hasCameraPermission(Context context){
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermission(Context context){
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks the same READ_PHONE_STATE permission as hasReadPhoneStatePermission.
     */
    public static boolean hasPhoneStatePermission(Context context){
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasSmsPermission(Context context){
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasAccountsPermission(Context context){
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasReadPhoneStatePermission(Context context){
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isAudioGranted(Context context){
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Results are routed by request code alone, so each code has to stay distinct. The two
     * combined codes stand for a request covering both permissions at once.
     */
    public static final int REQUEST_PHONESTT = 100;
    public static final int REQUEST_CAMERA = 101;
    public static final int REQUEST_STORAGE = 102;
    public static final int REQUEST_CAMERA_AND_STORAGE = 104; //For both requests
    public static final int REQUEST_GET_CONTACTS = 105;
    public static final int REQUEST_RECEIVE_SMS = 106;
    public static final int REQUEST_READPHONE_STATE_AND_CAMERA = 107; //For both requests

    /**
     * Returns true as soon as the dialog is requested. The value says nothing about the grant,
     * which arrives asynchronously under REQUEST_CAMERA.
     */
    public static boolean requestCameraPermission(Activity activity){
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        return true;
    }

    public static boolean requestStoragePermission(Activity activity){
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        return true;
    }

    public static boolean requestCameraAndStoragePermissions(Activity activity){
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CAMERA_AND_STORAGE);
        return true;
    }

    /**
     * Same as the other request methods, but with no return value; the result arrives under
     * REQUEST_PHONESTT.
     */
    public static void requestPhoneStatePermission(Activity activity){
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONESTT);
    }

    public static void requestPhoneStateAndCameraPermissions(Activity activity){
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA}, REQUEST_READPHONE_STATE_AND_CAMERA);
    }

    public static boolean requestAccountsPermission(Activity activity){
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.GET_ACCOUNTS}, REQUEST_GET_CONTACTS);
        return true;
    }



    /**
     * True when the permission is already granted or the system says a rationale should be shown.
     * It is false only when the permission is missing and the system offers no rationale, which
     * happens before the first request or after the user chose not to be asked again.
     */
    public static boolean shouldShowPhoneStateRationale(Activity activity){
        return hasReadPhoneStatePermission(activity) || ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean shouldShowCameraRationale(Activity activity){
        return ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.CAMERA);
    }

    public static boolean shouldShowStorageRationale(Activity activity){
        return ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean shouldShowAccountsRationale(Activity activity){
        return ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.GET_ACCOUNTS);
    }

    public static boolean shouldShowCameraOrStorageRationale(Activity activity, int requestCode){
        // Missing camera permission with no rationale returns false at once. Otherwise a missing
        // storage permission decides the result by its own rationale flag; for example, camera
        // granted and storage refused for good gives false. If storage is granted, the result is
        // true, including when the camera is missing but a rationale is due.
        if(!hasCameraPermission(activity) && !ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.CAMERA)){
            return false;
        }else if(!hasStoragePermission(activity)){
            return ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }else{
            return true;
        }
    }

    /**
     * Opens this app's system details page. NO_HISTORY keeps that page off the back stack, and the
     * result comes back to the activity's onActivityResult under requestCode.
     */
    public static void openAppSettings(Activity activity, int requestCode){
        final Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setData(Uri.parse("package:" + activity.getPackageName()));
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivityForResult(i, requestCode);
    }

    /**
     * shouldShowPhoneStateRationale is true whenever the permission is granted, so this is true
     * only when the permission is missing and no rationale is due.
     */
    public static boolean isPhoneStatePermanentlyDenied(Activity activity){
        return (!hasReadPhoneStatePermission(activity) && !shouldShowPhoneStateRationale(activity));
    }

    /**
     * True when a SIM is ready, so the phone number can be verified over the mobile network.
     */
    public static boolean isMobileNetwork(Activity activity){
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // A null TelephonyManager counts as no mobile network.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * Tells the user a mobile network is needed; the positive button opens the wireless settings.
     */
    public static void showNetworkDialog(final Activity activity){
        // The negative button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.mobile_network_needed)
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
