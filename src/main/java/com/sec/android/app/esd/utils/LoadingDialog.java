/*
 * A title-less dialog built from the progress layout that shows a message while work runs. show
 * sets the text, a transparent background and cancelability before displaying it, and
 * dismissDialog hides it only if it is showing.
 */
package com.sec.android.app.esd.utils;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.samsungmall.R;

public class LoadingDialog extends Dialog {

    private TextView messageView;
    private Context context;

    public LoadingDialog(@NonNull Context context) {
        super(context);
        // This must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.progress_dialog);

        messageView = (TextView) findViewById(R.id.message);

        this.context = context;

    }

    private void setMessage(String message) {
        messageView.setText(message);
    }

    public void show(String message, boolean cancelable) {
        setMessage(message);
        getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, android.R.color.transparent));
        setCancelable(cancelable);
        try {
            // BadTokenException, thrown when the owning window is gone, is printed and the dialog
            // stays hidden.
            show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    public void dismissDialog() {
        try {
            // Dismissing only when showing avoids a needless call; IllegalArgumentException covers
            // a dialog view no longer attached to the window manager.
            if (isShowing()) {
                dismiss();
            }
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
