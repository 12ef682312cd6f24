/*
 * Takes the Back key before the keyboard sees it. If the caller has marked the keyboard as shown,
 * Back hides the keyboard and, inside SearchResultsActivity, refreshes the filter results.
 * Otherwise it goes back in SearchResultsActivity or finishes any other activity. The flag only
 * reflects what setKeyBoardShown was last given, so the caller must keep it in step with the
 * keyboard.
 */
package com.sec.android.app.esd.searchresultspage;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;

public class SearchAutoCompleteTextView extends AutoCompleteTextView {
    private final String tag = "SearchAutoCompTextView";
    private boolean keyBoardShown = false;
    private Context context;

    public SearchAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context =  context;
    }

    @Override public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        Log.d(tag,"onKeyPreIme");
        // Only the key-down is handled, so the matching key-up falls through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Log.d(tag, "Recieved Back Key Hide IME");
            if (keyBoardShown) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
                if (context instanceof SearchResultsActivity)
                    ((SearchResultsActivity) context).refreshFilterResults();
                // Returning true consumes Back so the keyboard does not also act on it. The other
                // two branches leave the screen and then fall through to super, and they need the
                // context to be an Activity.
                return true;
            } else if((Activity) context instanceof SearchResultsActivity){
                ((Activity) context).onBackPressed();
                }
            else{
                ((Activity) context).finish();
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setKeyBoardShown(boolean isShown){
        keyBoardShown = isShown;
    }
}
