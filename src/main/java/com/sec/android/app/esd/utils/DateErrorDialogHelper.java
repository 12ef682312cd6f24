/*
 * Shows a non-cancellable date error dialog and ends the whole activity task once the dialog is
 * dismissed.
 */
package com.sec.android.app.esd.utils;

import android.app.Activity;
import android.content.DialogInterface;

import com.sec.android.app.esd.ftu.CustomDialog;
import com.samsungmall.R;

public class DateErrorDialogHelper{
    public static void showDateError(final Activity activity){
        final CustomDialog dialog = new CustomDialog(activity);
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Both buttons only dismiss the dialog, so this handler decides the outcome.
                // finishAffinity closes this activity and the ones below it in its task, unless
                // the activity is already finishing.
                if(activity != null && !activity.isFinishing())
                    activity.finishAffinity();
            }
        });
        dialog.showDialog(activity.getString(R.string.app_name)+ activity.getString(R.string.date_error_title) ,
                activity.getString(R.string.date_error_body), "", activity.getString(R.string.ok), false);

        // The listener is attached after showDialog, and both yes and no funnel into the dismiss
        // handler above.
        dialog.setListener(new CustomDialog.ButtonListener() {

            @Override
            public void onYes() {
                dialog.dismiss();

            }

            @Override
            public void onNo() {
                dialog.dismiss();
            }
        });
    }
}
