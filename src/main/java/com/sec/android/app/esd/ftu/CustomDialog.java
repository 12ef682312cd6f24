/*
 * Shows a title-less, non-cancelable dialog on a transparent window, with content inflated fresh
 * from a layout on each showDialog call. populate fills the title, body, an optional second body
 * and one or two buttons, hiding any view whose text is empty. Both buttons forward clicks to the
 * ButtonListener given to setListener. The click handlers read that field only when tapped, so the
 * listener may be set before or after showDialog but must be set before the first tap.
 */
package com.sec.android.app.esd.ftu;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.samsungmall.R;

public class CustomDialog extends Dialog {
    private Activity activity;
    private ButtonListener listener;

    public CustomDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        this.setCancelable(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // setCancelable(false) makes super ignore the back key, so this cancel() is what actually
        // closes the dialog; touches outside it still do nothing.
        this.cancel();
    }

    public void showDialog(String title, String body, String yesText, String noText, boolean single) {
        populate(title, body, null, yesText, noText, single);
        // The content is set either way, but the window is shown only while the host activity is
        // not finishing.
        if (!this.activity.isFinishing()) {
            this.show();
        }
    }

    private void populate(String title, String body, String bodySecond, String yesText, String noText, boolean single) {
        View rootView = LayoutInflater.from(this.activity).inflate(R.layout.esd_custom_dialog, null);

        TextView buttonYes = (TextView) rootView.findViewById(R.id.button_yes);
        TextView buttonNo = (TextView) rootView.findViewById(R.id.button_no);

        TextView tvTitle = (TextView) rootView.findViewById(com.facebook.R.id.title);
        TextView tvBody = (TextView) rootView.findViewById(R.id.body);
        TextView tvBodySecond = (TextView) rootView.findViewById(R.id.body_second);

        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }
        tvBody.setText(body);

        // With single set, only one button remains and it always reports onYes, even when it shows
        // noText. For example, single=true with yesText empty and noText "Cancel" gives one
        // "Cancel" button that calls onYes.
        if (single && !TextUtils.isEmpty(yesText)) {
            buttonYes.setText(yesText);
            buttonNo.setVisibility(View.GONE);
        } else if (single && !TextUtils.isEmpty(noText)) {
            buttonYes.setText(noText);
            buttonNo.setVisibility(View.GONE);
        } else {
            buttonYes.setText(yesText);
            buttonNo.setText(noText);
        }

        if (TextUtils.isEmpty(bodySecond)) {
            tvBodySecond.setVisibility(View.GONE);
        } else {
            tvBodySecond.setText(bodySecond);
        }

        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onYes();
            }
        });

        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNo();
            }
        });

        this.setContentView(rootView);
    }

    public void setListener(CustomDialog.ButtonListener listener) {
        this.listener = listener;
    }

    public interface ButtonListener {
        void onYes();

        void onNo();
    }

}
