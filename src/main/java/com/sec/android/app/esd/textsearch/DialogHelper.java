/*
 * Builds and shows the app's modal prompts on top of one Activity: plain two-button alerts, a
 * variant picker that lays out each facet group's values as tappable chips, a permission-denied
 * list, an app-update prompt and a price-disclaimer popup. The dialogs report user choices through
 * one of the two nested callback interfaces as an android.os.Message. Its what field carries a
 * DialogInterface button constant or, for live variant taps, the value 1. The activity given to
 * the constructor supplies context, resources and the isFinishing check that guards the dialog
 * show calls, which also catch WindowManager.BadTokenException. Only the variant picker keeps
 * state between calls, reusing a single Dialog held in a field.
 */
package com.sec.android.app.esd.textsearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nex3z.flowlayout.FlowLayout;
import com.samsungmall.R;
import com.sec.android.app.esd.errors.CameraConfig;
import com.sec.android.app.esd.ftu.TitleIcon;
import com.sec.android.app.esd.textsearch.SearchMainDataForFilter.FacetGroup;
import com.sec.android.app.esd.utils.ShopperDelightUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Holds one activity for its lifetime, so the dialogs it builds are tied to that activity's
 * window; every method builds and shows views and so must run on the main thread.
 */
public class DialogHelper {
    /**
     * Host activity, used as the Context for each builder, inflater and resource lookup; its
     * isFinishing state decides whether a dialog is shown.
     */
    private Activity activity;
    /**
     * Created lazily by showVariantDialog and reused on each later call, so repeated variant
     * pickers share one window whose content populateVariantDialog replaces; the other methods use
     * their own local dialogs.
     */
    private Dialog dialog = null;

    public DialogHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows a standard AlertDialog. A null title, message or button text simply omits that part.
     * With both button texts null, only back or an outside touch closes it, and that reports
     * nothing because no cancel listener is set. A negative tap sends BUTTON_NEGATIVE and
     * dismisses; a positive tap sends BUTTON_POSITIVE and cancels. Nothing is returned, so callers
     * cannot close it later.
     */
    public void showConfirmDialog(String title, String message, String negativeText,
                                  String positiveText, final AlertDialogListener listener) {
        // Bail out before building when the activity is going away, since a dialog window needs a
        // live activity token.
        if (activity.isFinishing())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Message.obtain takes a Message from the shared pool; only what is set, so
                    // listeners should switch on what and ignore obj.
                    Message message = Message.obtain();
                    message.what = DialogInterface.BUTTON_NEGATIVE;
                    if (listener != null) {
                        listener.calledOnAlertDialogResponse(message);
                    }
                    dialog.dismiss();
                }
            });
        }
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Message message = Message.obtain();
                    message.what = DialogInterface.BUTTON_POSITIVE;
                    if (listener != null) {
                        listener.calledOnAlertDialogResponse(message);
                    }
                    // cancel() closes like dismiss() but would also fire an OnCancelListener; none
                    // is set here, so the listener hears only the BUTTON_POSITIVE message above.
                    dialog.cancel();
                }
            });
        }

        final AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // getButton returns null for a button that was never added, hence the null checks; the
        // button views exist once the dialog is shown, so the colouring is done in the show
        // listener.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                if (negativeButton != null) {
                    negativeButton.setTextColor(ContextCompat.getColor(activity,R.color.esd_button_blue));
                }
                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (positiveButton != null) {
                    positiveButton.setTextColor(ContextCompat.getColor(activity,R.color.esd_button_blue));
                }
            }
        });
        // A BadTokenException, thrown when the activity's window token is no longer valid, is only
        // printed, so the call returns without showing anything.
        if (!activity.isFinishing()) {
            try {
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same alert as showConfirmDialog, plus a dismiss listener that reports BUTTON_POSITIVE
     * whenever the dialog closes for any reason.
     */
    public void showDismissableDialog(String title, String message, String negativeText,
                                  String positiveText, final AlertDialogListener listener) {
        if (activity.isFinishing())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Message message = Message.obtain();
                    message.what = DialogInterface.BUTTON_NEGATIVE;
                    if (listener != null) {
                        listener.calledOnAlertDialogResponse(message);
                    }
                    dialog.dismiss();
                }
            });
        }
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Message message = Message.obtain();
                    message.what = DialogInterface.BUTTON_POSITIVE;
                    if (listener != null) {
                        listener.calledOnAlertDialogResponse(message);
                    }
                    dialog.cancel();
                }
            });
        }

        final AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // Runs after every close path, including dismiss() from the negative button and cancel()
        // from the positive one. A negative tap therefore delivers BUTTON_NEGATIVE followed by
        // BUTTON_POSITIVE. A positive tap delivers BUTTON_POSITIVE twice. Back or an outside touch
        // delivers a single BUTTON_POSITIVE.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Message message = Message.obtain();
                message.what = DialogInterface.BUTTON_POSITIVE;
                if (listener != null) {
                    listener.calledOnAlertDialogResponse(message);
                }

            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                if (negativeButton != null) {
                    negativeButton.setTextColor(ContextCompat.getColor(activity,R.color.esd_button_blue));
                }
                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (positiveButton != null) {
                    positiveButton.setTextColor(ContextCompat.getColor(activity,R.color.esd_button_blue));
                }
            }
        });
        if (!activity.isFinishing()) {
            try {
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds and shows the same alert as showConfirmDialog but returns it, so the caller can
     * dismiss it later. Returns null only when the activity is already finishing; otherwise the
     * dialog is returned even if show() threw. Both buttons dismiss rather than cancel, so the
     * cancel listener fires only for back or an outside touch, and each close reports exactly one
     * message.
     */
    public AlertDialog createConfirmDialog(String title, String message, String negativeText,
                                  String positiveText, final AlertDialogListener listener) {
        if (activity.isFinishing())
            return null;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Message message = Message.obtain();
                    message.what = DialogInterface.BUTTON_NEGATIVE;
                    if (listener != null) {
                        listener.calledOnAlertDialogResponse(message);
                    }
                    dialog.dismiss();
                }
            });
        }
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Message message = Message.obtain();
                    message.what = DialogInterface.BUTTON_POSITIVE;
                    if (listener != null) {
                        listener.calledOnAlertDialogResponse(message);
                    }
                    dialog.dismiss();
                }
            });
        }

        final AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                if (negativeButton != null) {
                    negativeButton.setTextColor(ContextCompat.getColor(activity,R.color.esd_button_blue));
                }
                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (positiveButton != null) {
                    positiveButton.setTextColor(ContextCompat.getColor(activity,R.color.esd_button_blue));
                }
            }
        });
        // Back press and outside touch report BUTTON_NEGATIVE here.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Message message = Message.obtain();
                message.what = DialogInterface.BUTTON_NEGATIVE;
                if (listener != null) {
                    listener.calledOnAlertDialogResponse(message);
                }
            }
        });
        if (!activity.isFinishing()) {
            try {
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }
        return dialog;
    }

    /**
     * Fills the given dialog with one section per facet group, each holding a flow of tappable
     * value chips, and keeps the groups' Value selected flags in step with taps. The confirm
     * button (button_yes, labelled with negativeText when that is non-null) stays disabled until
     * every group has a selected value, and button_no is hidden. facetGroups must be non-null, and
     * each chip's text comes from getDspValue.
     */
    public void populateVariantDialog(final Dialog dialog, String title, String message, String negativeText,
                         final ArrayList<FacetGroup> facetGroups, List<String> nsInsights, final SelectionListener listener,
                                      boolean useIsCustomizable) {
        LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = li.inflate(R.layout.pdp_variant_dialog, null);
        li.inflate(R.layout.single_radiobutton, null);
        dialog.setContentView(view);
        ScrollView sv;
        sv=(ScrollView) view.findViewById(R.id.filter_scrollView);


        // A taller scroll area (m_319) is used when more than one group must fit, otherwise the
        // shorter m_135; an empty group list also gets m_135.
        if (facetGroups.size() > 1) {
            sv.getLayoutParams().height = activity.getResources().getDimensionPixelSize(R.dimen.m_319);
        }
        else {
            sv.getLayoutParams().height = activity.getResources().getDimensionPixelSize(R.dimen.m_135);
        }


        TextView textViewTitle = (TextView) view.findViewById(R.id.filter_radiobutton_title);
        textViewTitle.setText(title);
        final LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.filter_LL);
        TextView textViewNo = (TextView) view.findViewById(R.id.button_no);
        final TextView textViewYes = (TextView) view.findViewById(R.id.button_yes);
        linearLayout.removeAllViewsInLayout();
        // Starts disabled; it is enabled below if preselected values already cover every group, or
        // later by a chip tap.
        textViewYes.setEnabled(false);
        // Counts values already flagged selected across all groups; it is compared with the group
        // count after the loop.
        int itemCount = 0;
        for (int i = 0; i < facetGroups.size(); i++) {
            LinearLayout linearLayoutVariants = (LinearLayout) li.inflate(R.layout.flow_layout_variant, null);
            TextView textViewVariant = (TextView) linearLayoutVariants.findViewById(R.id.variant_title);
            final FlowLayout flowLayoutVariants = (FlowLayout) linearLayoutVariants.findViewById(R.id.flowLayoutVariants);
            String titleVariant = facetGroups.get(i).getGroupName();
            if(titleVariant != null) {
                StringBuilder stringBuilder = new StringBuilder();
                // The heading is built from the R.string.select text plus the trimmed group name,
                // upper-casing the first letter of each space-separated word and skipping the
                // empty pieces that repeated spaces produce. For example, with a select text of
                // "choose" and a group name of " storage  size", the heading becomes "Choose
                // Storage Size " with a trailing space. The rest of each word keeps its case, and
                // a null group name leaves the layout's default heading.
                String[] stringVariantTitle = (activity.getString(R.string.select) + " " + titleVariant.trim()).split(" ");
                for (String strS : stringVariantTitle) {
                    if (strS.isEmpty())
                        continue;
                    String strA = strS.substring(0, 1).toUpperCase() + strS.substring(1);
                    stringBuilder.append(strA + " ");
                }
                textViewVariant.setText(stringBuilder.toString());
            }
            // The section is added even when the group has no values, so such a group still shows
            // its heading but can never hold a selection, and the confirm button then stays
            // disabled.
            linearLayout.addView(linearLayoutVariants);
            final ArrayList<SearchMainDataForFilter.Value> values= facetGroups.get(i).getValues2();
            if (values == null || values.size() <= 0) {
                continue;}

                // With useIsCustomizable the last value gets no chip, so four values show only the
                // first three and a single value shows none; the hidden value's flag is still read
                // by the tap and confirm checks.
                int lenValue =  values.size();
                if (useIsCustomizable)
                    lenValue = lenValue-1;

            for (int j = 0; j < lenValue; j++) {
                String value=values.get(j).getDspValue();
                RadioButton radioButton = (RadioButton) li.inflate(R.layout.single_radiobutton, null);
                TextView textView = (TextView) li.inflate(R.layout.single_variant, null);
                radioButton.setId(j);

                // Title-casing applies when any nsInsights entry matches the CAMELCASE name style,
                // ignoring case; a null list keeps the raw display text.
                boolean isCamelCase = false;
                if (nsInsights != null) {
                    for (String ns : nsInsights)
                        if (ns.equalsIgnoreCase(CameraConfig.NameStyle.CAMELCASE.toString())) {
                            isCamelCase = true;
                            break;
                        }
                }
                if (isCamelCase)
                    textView.setText(ShopperDelightUtility.toTitleCase(value));
                else
                    textView.setText(value);
                // Chips start with the plain shape; a value already flagged selected gets the
                // selected shape and adds to itemCount.
                textView.setBackgroundResource(R.drawable.variant_shape);
                if (values.get(j).isSelected()) {
                    textView.setBackgroundResource(R.drawable.variant_shape_selected);
                    radioButton.setChecked(true);
                    radioButton.setTextColor(ContextCompat.getColor(activity, R.color.white));
                    itemCount++;
                }
                //Text as a child
                flowLayoutVariants.addView(textView);
                // Child k of flowLayoutVariants is values.get(k), because chips were added in
                // value order. The loop therefore clears every other chip's background and flag in
                // the same group and toggles the tapped one. Other groups are untouched, so each
                // group behaves as a single-choice set.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        view.setSelected(true);
                        view.setBackgroundResource(R.drawable.variant_shape_selected);
                        for (int k = 0; k < (flowLayoutVariants.getChildCount()); k++) {
                            if (view != flowLayoutVariants.getChildAt(k)) {
                                flowLayoutVariants.getChildAt(k).setBackgroundResource(R.drawable.variant_shape);
                                values.get(k).setSelected(false);
                            }
                            // Tapping the already selected value deselects it
                            else {
                                if (values.get(k).isSelected()) {
                                    values.get(k).setSelected(false);
                                    // The return skips the summary below, so the listener gets no
                                    // message for a deselect, and the confirm button stays
                                    // disabled until a group is filled again.
                                    textViewYes.setEnabled(false);
                                    flowLayoutVariants.getChildAt(k).setBackgroundResource(R.drawable.variant_shape);
                                    return;
                                }
                                else {
                                    values.get(k).setSelected(true);
                                }
                            }

                        }


                        // After a new selection, the state is rebuilt across all groups.
                        // valueSubIndexes holds, per group, the index of its first selected value
                        // or -1, and aliQualityCount counts groups with any selection. For
                        // example, with groups color and storage where color index 2 is chosen and
                        // storage has none, the list is [2, -1], the count is 1 of 2 and the
                        // confirm button keeps its state. The message uses what 1 rather than a
                        // button constant, so listeners can tell a live change from a confirm.
                        int tickedItem = -1;
                        Message message = Message.obtain();
                        message.what = 1;
                        int aliQualityCount = 0;
                        ArrayList <Integer> valueSubIndexes = new ArrayList<>();
                        //Check all variants have been selected
                        for (int m=0 ; m < facetGroups.size(); m++) {
                            ArrayList<SearchMainDataForFilter.Value> valuesSecondary = facetGroups.get(m).getValues2();
                            // add(m, -1) appends, since m equals the list's current size; the slot
                            // stays -1 for a null or fully unselected group.
                            valueSubIndexes.add(m, -1);
                            if (valuesSecondary == null)
                                continue;
                            for (int n = 0; n < valuesSecondary.size(); n++) {
                                if (valuesSecondary.get(n).isSelected()) {
                                    tickedItem = n;
                                    aliQualityCount++;
                                    valueSubIndexes.set(m, tickedItem);
                                    break;
                                }
                            }

                        }

                        // This handler only enables the button; within it, only the deselect
                        // branch above disables it.
                        if (aliQualityCount == facetGroups.size())
                            textViewYes.setEnabled((true));
                        message.obj = valueSubIndexes;
                        if (listener != null) {
                            listener.onSelectionChanged(message);
                        }
                    }
                });
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        for (int k = 0; k < values.size(); k++) {
                            RadioButton radioButton = (RadioButton) linearLayout.findViewById(k);
                            if (((values.get(k).isSelected())) && (radioButton.isChecked() == true)) {
                                textViewYes.setEnabled(false);
                            }
                            else if((values.get(k).isSelected()) || (radioButton.isChecked() == true)) {
                                textViewYes.setEnabled(true);
                                break;
                            }
                            else {
                                textViewYes.setEnabled(false);
                            }
                        }
                    }

                });
            }
        }

        // Enables confirm when the preselected values match the group count; with an empty
        // facetGroups list both are zero, so confirm is enabled at once and would send an empty
        // index list.
        if (facetGroups.size() == itemCount) {
            textViewYes.setEnabled((true));
        }



        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // A transparent window background leaves the inflated layout's own background as the only
        // visible frame.
        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(activity, android.R.color.transparent));
        textViewNo.setVisibility(View.GONE);
        if (negativeText != null) {
            textViewYes.setText(negativeText);
        }

        // With no network it only shows a toast and leaves the dialog open. Otherwise it rebuilds
        // the per-group index list the same way as the chip handler, sends it with what set to
        // BUTTON_POSITIVE, then cancels the dialog.
        textViewYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!ShopperDelightUtility.isNetworkConnected()) {
                    ShopperDelightUtility.showToast(v.getContext().getString(R.string.no_internet_try_again), Toast.LENGTH_SHORT);

                }
                else {
                    //check again that all variants have been selected
                    ArrayList <Integer> valueSubIndexes = new ArrayList<>();
                    Message message = Message.obtain();
                    message.what = DialogInterface.BUTTON_POSITIVE;
                    for (int m=0 ; m < facetGroups.size(); m++) {
                        ArrayList<SearchMainDataForFilter.Value> valuesSecondary = facetGroups.get(m).getValues2();
                        valueSubIndexes.add(m, -1);
                        for (int n = 0; n < valuesSecondary.size(); n++) {
                            if (valuesSecondary.get(n).isSelected()) {
                                valueSubIndexes.set(m, n);
                                break;
                            }
                        }
                    }
                    message.obj = valueSubIndexes;

                    if (listener != null) {
                        listener.onSelectionChanged(message);
                    }
                    dialog.cancel();
                }
            }
        });

        if (!activity.isFinishing()) {
            try {
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }
         Handler mHandler;
        mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                LinearLayout llContent=(LinearLayout) view.findViewById(R.id.filter_LL);
                ScrollView scrollView=(ScrollView)view.findViewById(R.id.filter_scrollView);
                int ll_height=llContent.getHeight();
                int sv_height=scrollView.getHeight();
                if(sv_height < ll_height+scrollView.getPaddingTop()+scrollView.getPaddingBottom())
                {

                }
            }
        }, 100);




    }

    /**
     * Creates the shared Dialog on first use and repopulates it on every call, so a caller keeping
     * the Dialog from an earlier call holds the same object. useIsCustomizable is unboxed when
     * passed on, so it must not be null. The dialog is returned even when the activity was
     * finishing and it was not shown.
     */
    public Dialog showVariantDialog(String title, String message, String negativeText,
                           ArrayList<FacetGroup> facetGroups, List<String> nsInsights, Boolean useIsCustomizable,
                              SelectionListener listener) {

        if (this.dialog == null) {
            this.dialog = new Dialog(activity);
        }

        populateVariantDialog(this.dialog, title, message, negativeText, facetGroups, nsInsights, listener, useIsCustomizable);

        return this.dialog;
    }

    /**
     * Shows a custom dialog with one icon-and-title row per TitleIcon, all icons tinted with the
     * same fixed colour filter, followed by two buttons; a null or empty list shows only the
     * buttons. A new Dialog is built on each call and never returned. Back press closes it without
     * a message, since no cancel listener is set.
     */
    public void showPermissionDeniedDialog(String negativeText,
                                  String positiveText, ArrayList<TitleIcon> data, final AlertDialogListener listener) {

        final Dialog dialog = new Dialog(activity);
        LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = li.inflate(R.layout.permission_denied_dialog, null);
        dialog.setContentView(view);
        View myList = (View) view.findViewById(R.id.filter_radiogroup);
        // Hides filter_radiogroup from the shared layout, leaving only the filter_LL rows and the
        // buttons.
        myList.setVisibility(View.GONE);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.filter_LL);
        TextView textViewNo = (TextView) view.findViewById(R.id.button_no);
        TextView textViewYes = (TextView) view.findViewById(R.id.button_yes);

        if (data != null && data.size() > 0) {

            for (int i = 0; i < data.size(); i++) {
                String title = data.get(i).getTitle();
                LinearLayout linearLayoutTextView = (LinearLayout) li.inflate(R.layout.single_textview, null);
                TextView textView = (TextView) linearLayoutTextView.findViewById(R.id.single_textview_tv);
                ImageView imageView = (ImageView) linearLayoutTextView.findViewById(R.id.single_textview_imageView);
                // Each row's text view takes its list index as its id, so ids run from 0 to size
                // minus 1.
                textView.setId(i);
                imageView.setImageDrawable(data.get(i).getIcon());
                imageView.setColorFilter(Color.parseColor("#80252525"));
                textView.setText(title);
                linearLayout.addView(linearLayoutTextView);
            }
        }

        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(activity, android.R.color.transparent));
        if (negativeText != null) {  textViewNo.setText(negativeText); }
        if (positiveText != null) { textViewYes.setText(positiveText); }
        // Dismisses before notifying, while the positive button notifies first; on a negative
        // reply the listener therefore sees the dialog already closed.
        textViewNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                Message message = Message.obtain();
                message.what = DialogInterface.BUTTON_NEGATIVE;
                if (listener != null) {
                    listener.calledOnAlertDialogResponse(message);
                }
            }
        });

        textViewYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Message message = Message.obtain();
                message.what = DialogInterface.BUTTON_POSITIVE;
                if (listener != null) {
                    listener.calledOnAlertDialogResponse(message);
                }
                dialog.cancel();


            }
        });
        if (!activity.isFinishing()) {
            try {
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }

        // Checks whether the rows overflow the scroll view. getHeight is 0 until layout has run,
        // so the check is posted to the main looper 100 ms later, after show() has had time to lay
        // the views out. If the scroll view is shorter than its content plus top and bottom
        // padding, the divider is shown, otherwise hidden. For example, a 300 px scroll view
        // holding 280 px of rows with 16 px padding on each side gives 300 < 312, so the divider
        // appears.
        Handler mHandler;
        mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                LinearLayout llContent=(LinearLayout) view.findViewById(R.id.filter_LL);
                ScrollView scrollView=(ScrollView)view.findViewById(R.id.filter_scrollView);
                int ll_height=llContent.getHeight();
                int sv_height=scrollView.getHeight();
                if(sv_height < ll_height+scrollView.getPaddingTop()+scrollView.getPaddingBottom())
                {
                    view.findViewById(R.id.filter_divider).setVisibility(View.VISIBLE);
                }
                else
                {
                    view.findViewById(R.id.filter_divider).setVisibility(View.GONE);
                }
            }
        }, 100);


    }

    /**
     * Shows a custom update prompt with up to three header lines, each hidden when its text is
     * null or empty. The dialog starts non-cancelable and becomes back-cancelable only when
     * maybeButtonText is non-null and toBeForced is false. An outside touch never closes it. The
     * positive button reports BUTTON_POSITIVE and cancels; the other button dismisses and reports
     * BUTTON_NEGATIVE.
     */
    public void showAppUpdateDialog(String maybeButtonText,
                                    String okayButtonText,
                                    boolean toBeForced,
                                    String mainHeader,
                                    String subHeader,
                                    String subSubHeader, final AlertDialogListener listener) {

        final Dialog dialog = new Dialog(activity);
        LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = li.inflate(R.layout.app_update_dialog_layout, null);
        dialog.setContentView(view);
        View myList = (View) view.findViewById(R.id.filter_radiogroup);
        myList.setVisibility(View.GONE);
        TextView textViewNo = (TextView) view.findViewById(R.id.button_no);
        TextView textViewYes = (TextView) view.findViewById(R.id.button_yes);

        TextView messageAppUpdate = (TextView) view.findViewById(R.id._message_appUpdate);
        if(!TextUtils.isEmpty(subHeader))
         messageAppUpdate.setText(subHeader);
        else
            messageAppUpdate.setVisibility(View.GONE);
        //Header
        TextView headerTitle=(TextView)view.findViewById(R.id.feature_title);
        if(!TextUtils.isEmpty(subSubHeader))
            headerTitle.setText(subSubHeader);
        else
            headerTitle.setVisibility(View.GONE);

        TextView updateDialogTitle=(TextView)view.findViewById(R.id.AppUpdateText_dialog_title);
        if(!TextUtils.isEmpty(mainHeader))
            updateDialogTitle.setText(mainHeader);
        else
            updateDialogTitle.setVisibility(View.GONE);


        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(activity, android.R.color.transparent));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);



        // maybeButtonText only decides whether the secondary label is changed, since the text set
        // here is replaced at once by the fixed "CANCEL" or "LATER". When it is null, the button
        // keeps the layout's own text and the dialog stays non-cancelable even if toBeForced is
        // false.
        if (maybeButtonText != null) {
            textViewNo.setText(maybeButtonText);

            if(toBeForced)
            {
                textViewNo.setText("CANCEL");
                /* Forced update: the dialog stays non-cancelable */
            }
            else {
                textViewNo.setText("LATER");
                dialog.setCancelable(true);

                // Back press in the optional case reports BUTTON_NEGATIVE. The positive button
                // closes with cancel(), so in this case a positive tap also fires this listener,
                // and the listener receives BUTTON_POSITIVE followed by BUTTON_NEGATIVE.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Message message = Message.obtain();
                        message.what = DialogInterface.BUTTON_NEGATIVE;
                        if (listener != null) {
                            listener.calledOnAlertDialogResponse(message);
                        }
                    }
                });

            }

        }
        if (okayButtonText != null) { textViewYes.setText(okayButtonText); }
        // The secondary button stays active in the forced case too. dismiss() does not fire the
        // cancel listener, so each tap reports exactly one BUTTON_NEGATIVE.
        textViewNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                Message message = Message.obtain();
                message.what = DialogInterface.BUTTON_NEGATIVE;
                if (listener != null) {
                    listener.calledOnAlertDialogResponse(message);
                }
            }
        });

        textViewYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Message message = Message.obtain();
                message.what = DialogInterface.BUTTON_POSITIVE;
                if (listener != null) {
                    listener.calledOnAlertDialogResponse(message);
                }
                dialog.cancel();


            }
        });
        if (!activity.isFinishing()) {
            try {
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }

        // Same deferred overflow check as in the permission dialog: the divider is visible only
        // when the content is taller than the scroll view's inner height.
        Handler mHandler;
        mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                LinearLayout llContent=(LinearLayout) view.findViewById(R.id.filter_LL);
                ScrollView scrollView=(ScrollView)view.findViewById(R.id.filter_scrollView);
                int ll_height=llContent.getHeight();
                int sv_height=scrollView.getHeight();
                if(sv_height < ll_height+scrollView.getPaddingTop()+scrollView.getPaddingBottom())
                {
                    view.findViewById(R.id.filter_divider).setVisibility(View.VISIBLE);
                }
                else
                {
                    view.findViewById(R.id.filter_divider).setVisibility(View.GONE);
                }
            }
        }, 100);






    }


    /**
     * Shows a popup below parentView with a time-stamped price note and a tappable second line; no
     * callback is involved, and nothing is returned to close it.
     */
    public void showPriceDisclaimer(View parentView) {
        LayoutInflater inflater =
                (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View disclaimerView = inflater.inflate(R.layout.price_disclaimer, null);
        final TextView textViewMain = (TextView) disclaimerView.findViewById(R.id.price_disclaimer_first);
        final TextView textViewAtag = (TextView) disclaimerView.findViewById(R.id.price_disclaimer_second);
        ShopperDelightUtility.underlineText(textViewAtag);


        // The time of day comes from the device clock, formatted as 24-hour hours and minutes in
        // the default time zone; at 14:05 the first line reads "As of 14:05 IST -".
        Date date = Calendar.getInstance().getTime();


        String pattern = "HH:mm";

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        String date1 = simpleDateFormat.format(date);
        textViewMain.setText("As of "+date1+" IST -");

        // Tapping the underlined line hides it and replaces the first line with the full
        // disclaimer string.
        textViewAtag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                textViewAtag.setVisibility(View.GONE);
                textViewMain.setText(activity.getResources().getString(R.string.amazon_price_disclaimer));
            }
        });

        final PopupWindow popupWindow;

        // Sized to wrap its content; the final true makes the popup focusable, so it takes input
        // focus from the activity window while shown.
        popupWindow = new PopupWindow(
                disclaimerView,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                true);

        // From API 24 (N) the popup is anchored with showAsDropDown and shifted down by m_2. Older
        // versions place it with TOP|LEFT gravity at the left edge of the rectangle from
        // ShopperDelightUtility.getViewRect, m_2 below that rectangle's bottom.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            popupWindow.showAsDropDown(parentView, 0, activity.getResources().getDimensionPixelSize(R.dimen.m_2));
        } else {
            Rect location = ShopperDelightUtility.getViewRect(parentView);
            popupWindow.showAtLocation(parentView, Gravity.TOP | Gravity.LEFT,
                    location.left, location.bottom + activity.getResources().getDimensionPixelSize(R.dimen.m_2));
        }


    }

    /**
     * Receives variant picker updates: what is 1 on each chip selection and BUTTON_POSITIVE on
     * confirm, and obj is an ArrayList<Integer> giving each group's selected value index or -1, in
     * facetGroups order.
     */
    public interface SelectionListener {
        void onSelectionChanged(Message message);
    }

    /**
     * Receives button results from the alert, permission and update dialogs; what holds
     * DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE, and obj is left unset.
     */
    public interface AlertDialogListener {
        void calledOnAlertDialogResponse(Message message);
    }
}
