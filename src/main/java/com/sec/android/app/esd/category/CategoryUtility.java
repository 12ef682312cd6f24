/*
 * Runs a category search for a leaf node and opens the results screen. The caller's view is
 * disabled and a loading dialog is shown. TextSearchApiClient then reports back through a Handler
 * with 200 for success or 400 for failure, and the handler either starts SearchResultsActivity or
 * shows an error. After any message, the handler dismisses the dialog unless the activity is
 * finishing, then re-enables the view. The dialog is kept in a field, so one instance reuses it
 * across calls.
 */
package com.sec.android.app.esd.category;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.samsungmall.R;
import com.sec.android.app.esd.profile.model.RestError;
import com.sec.android.app.esd.searchresultspage.SearchResultsActivity;
import com.sec.android.app.esd.searchresultspage.SearchResultsData;
import com.sec.android.app.esd.textsearch.DialogHelper;
import com.sec.android.app.esd.textsearch.TextSearchApiClient;
import com.sec.android.app.esd.textsearch.TextSearchPresenterImpl;
import com.sec.android.app.esd.utils.AnalyticsLogger;
import com.sec.android.app.esd.utils.LoadingDialog;
import com.sec.android.app.esd.utils.ShopperDelightUtility;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;

import java.util.HashMap;

public class CategoryUtility {
    private final String TAG = CategoryUtility.class.getSimpleName();
    private LoadingDialog mProgressDialog;

    public void startCategoryServerCall(final CategoryData.Node node, final Activity activity, final View v) {
        // The view is disabled first to stop repeated taps while the request is pending.
        if (v != null) {
            v.setEnabled(false);
        }

        if (activity == null) {
            Log.d(TAG, "Null activity");
            return;
        }
        AnalyticsLogger.logEvent((ShoppersDelightApplication) ShoppersDelightApplication.getInstance(),
                "TEXT_SEARCH_SCREEN",
                "SEARCH", "CATEGORY_LEAF_CLICK", node.getName(), -1);

        if (AnalyticsLogger.isEnabled()) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("CATEGORY NAME", node.getName());
            AnalyticsLogger.logEvent("CATEGORY_LEAF_CLICK",params);
        }
        // The dialog is created on first use and shown on the UI thread. It cannot be cancelled,
        // so it stays until the handler dismisses it.
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog == null) {
                            mProgressDialog = new LoadingDialog(activity);
                        }
                        mProgressDialog.show(activity.getString(R.string.srp_loading), true);
                        mProgressDialog.setCancelable(false);
                    }
                });
        // Built without a looper argument, this Handler binds to the calling thread's looper, so
        // the caller must be on a thread that has one, such as the main thread.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                //res equal to 200 comes from the onResponse
                if (msg.what == 200) {
                    SearchResultsData searchData = (SearchResultsData) msg.obj;
                    //parse the data
                    Intent searchResultsIntent = new Intent(activity,
                            SearchResultsActivity.class);
                    searchResultsIntent.putExtra("NodeID", node.getId());

                    Gson gson = new Gson();

                    // The results travel as JSON in an extra keyed by the SearchResultsData class
                    // name, and the results screen reads them back under that same key.
                    String json = gson.toJson(searchData, SearchResultsData.class);
                    searchResultsIntent.putExtra(SearchResultsData.class.getName(), json);
                    searchResultsIntent.putExtra("esd.intent.action.SEARCH_KEYWORD",
                            node.getName());
                    searchResultsIntent.putExtra("esd.intent.action.SEARCH_TYPE",
                            "Keyword");
                    searchResultsIntent.putExtra("x-did", searchData.getXdid());
                    // Request code 1 lets the calling activity recognise when the results screen
                    // returns.
                    activity.startActivityForResult(searchResultsIntent, 1);
                } else if (msg.what == 400) {
                    // A 400 while offline shows the no-internet dialog. Otherwise msg.obj is cast
                    // to RestError for the error dialog.
                    if (!ShopperDelightUtility.isNetworkConnected()) {
                        showNoInternetPopUp(activity);
                    } else {
                        RestError errorResponse = (RestError) msg.obj;
                        ShopperDelightUtility.showErrorDialog(errorResponse,
                                activity.getString(R.string.all_internal_erroos),
                                activity.getString(R.string.pdp_default_error_title), activity);
                    }
                }
                // Every message code ends here, including codes other than 200 and 400. Dismissal
                // is skipped once the activity is finishing.
                if (mProgressDialog != null && !activity.isFinishing()) {
                    mProgressDialog.dismissDialog();
                }
                if (v != null) {
                    v.setEnabled(true);
                }

            }
        };
        TextSearchApiClient textSearchApiClient = new TextSearchApiClient(handler);
        textSearchApiClient.initApi();
        String notificationId = null;
        String referralSource = null;
        String xban = null;
        String xdid = null;
        // Tracking values from the activity's launching intent are passed on to the search. Each
        // stays null when absent.
        if (activity.getIntent() != null) {
            notificationId = activity.getIntent().getStringExtra("notificationID");
            referralSource = activity.getIntent().getStringExtra("CALLER_APP");
            xban = activity.getIntent().getStringExtra("x-ban");
            xdid = activity.getIntent().getStringExtra("x-did");
        }
        // The search is sent with no text, the default page limit and the node's ID.
        textSearchApiClient.startSearch(null, TextSearchPresenterImpl
                .DEFAULT_LIMIT, node.getId(), null, notificationId, referralSource, xdid, xban);
    }

    /**
     * Shows a one-button notice. The listener only logs, and only when the result code is -1.
     */
    public void showNoInternetPopUp(Activity activity) {
        DialogHelper dialog = new DialogHelper(activity);
        dialog.showConfirmDialog(
                activity.getString(R.string.no_internet),
                activity.getString(R.string.check_internet_try_again), "", "OK",
                new DialogHelper.AlertDialogListener() {
                    @Override
                    public void calledOnAlertDialogResponse(Message resultMessage) {
                        if (resultMessage.what == -1) {
                            Log.d("AlertDialog", "OK is pressed");
                        }
                    }

                });
    }

}
