/*
 * Callbacks the results adapter uses to report clicks and query lightning-deal state.
 */
package com.sec.android.app.esd.searchresultspage;

public interface SearchResultsListener {
    void onItemClick2(int position);
    void onItemVisible(int position);
    void onItemAction(int position);
    void onListStart();
    boolean isLightningDealActive();
}
