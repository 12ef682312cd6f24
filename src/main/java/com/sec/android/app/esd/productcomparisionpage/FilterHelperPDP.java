/*
 * Keeps per-store variant filter state for the product detail screen and drives the horizontal
 * variant chip list and the variant-picking dialog. The constructor creates one VariantFilter per
 * store index; setVariant loads a SearchMainData into the filter at an index, shows or hides the
 * variant layout and attaches a VariantAdapter over that filter. Tapping a chip, or rebinding
 * after isAllFilterSelected sets isPDPPageRequested, calls renderVariantDialog, which rebuilds
 * facet groups with earlier picks marked and, on confirm, stores the picks, merges them into the
 * activity's TextSearchRequest and posts it to the handler. fetchSeletecVariantInfo then copies
 * picks into the store's first offer, and onDestroy releases everything.
 */
package com.sec.android.app.esd.productcomparisionpage;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsungmall.R;
import com.sec.android.app.esd.errors.CameraConfig;
import com.sec.android.app.esd.productdetailspage.ProductDetailActivity;
import com.sec.android.app.esd.textsearch.DialogHelper;
import com.sec.android.app.esd.textsearch.SearchMainData;
import com.sec.android.app.esd.textsearch.SearchMainDataForFilter;
import com.sec.android.app.esd.textsearch.TextSearchRequest;
import com.sec.android.app.esd.utils.AnalyticsLogger;
import com.sec.android.app.esd.utils.LoadingDialog;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;
import com.sec.android.app.esd.utils.ShopperDelightUtility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class FilterHelperPDP {

    /**
     * Message code posted on confirm; the message's obj carries the TextSearchRequest to run.
     */
    public static final int MSG_START_SEARCH_AFTERFILTER_APPLIED = 100;
    /**
     * When true, confirming the dialog opens a loading dialog and setVariant closes it.
     */
    private boolean isToShowProgressDialog = false;
    /**
     * One VariantFilter per store position, all created up front; every index-taking method
     * expects 0 to listSize - 1.
     */
    private List<VariantFilter> storeVariantsList = new ArrayList<VariantFilter>();
    private LoadingDialog progressDialog;
    /**
     * Held weakly so this helper does not keep the activity alive; showProgressDialog, setVariant
     * and isAllFilterSelected check get() for null before touching views.
     */
    private WeakReference<Activity> mActivityWeakReference;
    /**
     * Data from the most recent setVariant call, whichever index it was for;
     * updateSelectedVariantInfo and findInCombinational read from it.
     */
    private SearchMainData searchMainData;
    private Handler handler;
    /**
     * Set by isAllFilterSelected and cleared by setVariant; while set, binding a chip that has no
     * picked value opens the dialog for it.
     */
    private boolean isPDPPageRequested = false;
    /**
     * Dialog from the latest showVariantDialog call; cleared on confirm and in onDestroy.
     */
    private Dialog mpdpVariantDialog = null;
    /**
     * Created on first render once the activity is known, then reused.
     */
    private DialogHelper mShowAlertDialog = null;

    /**
     * listSize decides how many per-store VariantFilters exist.
     */
    public FilterHelperPDP(Activity activity, Handler handler, boolean isProgressDialog, int listSize) {
        mActivityWeakReference = new WeakReference<Activity>(activity);
        this.handler = handler;

        for (int i = 0; i < listSize; i++) {
            storeVariantsList.add(new VariantFilter());
        }

        this.isToShowProgressDialog = isProgressDialog;
    }

    /**
     * Scans searchMainData's combinational variants for one whose id matches and returns its
     * values, with the loop bounded by the filter's own combinational count; returns null when the
     * filter has none or nothing matches.
     */
    private ArrayList<SearchMainDataForFilter.Value> findInCombinational(String id, VariantFilter filterHelperForVariant) {
        ArrayList<SearchMainDataForFilter.GenFacetsValue> combinationalVariants = (ArrayList<SearchMainDataForFilter.GenFacetsValue>) searchMainData.getCombinationalVariants();

        if (filterHelperForVariant.getCombinationalVariants().size() != 0) {
            for (int i = 0; i < filterHelperForVariant.getCombinationalVariants().size(); i++) {
                if (id.equals(combinationalVariants.get(i).getId())) {
                    return (ArrayList<SearchMainDataForFilter.Value>) combinationalVariants.get(i).getValues();
                }
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * Builds one FacetGroup per available variant, marks the values already picked, then shows a
     * dialog for the variant at pos when its mode is SINGLE; the listener applies the result to
     * filterHelperForVariant.
     */
    public void renderVariantDialog(final VariantAdapter.VariantViewHolder holder, final VariantFilter filterHelperForVariant, final int pos, final boolean availableFacet) {

        final ArrayList<SearchMainDataForFilter.FacetGroup> facetGroups = new ArrayList<>();

        // The variant at pos supplies the dialog title and decides whether a dialog is shown at
        // all.
        SearchMainDataForFilter.GenFacetsValue variant = filterHelperForVariant.getAvailableVariants().get(pos);

        //Set all previous selected values

        int index = 0;
        // Groups are added in the same order as getAvailableVariants, so group i always
        // corresponds to available variant i; the confirm handler relies on that alignment.
        for (SearchMainDataForFilter.GenFacetsValue itemFacetValue : filterHelperForVariant.getAvailableVariants()) {

            ArrayList<SearchMainDataForFilter.Value> groupValues = ((ArrayList<SearchMainDataForFilter.Value>) itemFacetValue.getValues());

            for (SearchMainDataForFilter.Value groupValue : groupValues) {
                groupValue.setSelected(false);
            }

            SearchMainDataForFilter.FacetGroup facetGroup = new SearchMainDataForFilter.FacetGroup();
            facetGroup.setValues2(groupValues);
            facetGroup.setGroupName(itemFacetValue.getDspName());

            facetGroups.add(index, facetGroup);
            index++;

        }

        List<String> valuesSelectedForThisVariant;

        int valueLoop = 0;
        // Selection flags are restored only when at least one variant has been chosen; with none,
        // every value stays unselected. Each group's values are cleared and then marked from
        // getSelectedVariantValues keyed by that variant's id.
        for (SearchMainDataForFilter.GenFacetsValue itemFacetValue : filterHelperForVariant.getChosenVariants()) {

            for (int i = 0; i < facetGroups.size(); i++) {

                ArrayList<SearchMainDataForFilter.Value> groupValues = (ArrayList<SearchMainDataForFilter.Value>) facetGroups.get(i).getValues2();


                for (SearchMainDataForFilter.Value groupValue : groupValues) {
                    groupValue.setSelected(false);
                }

                valuesSelectedForThisVariant = filterHelperForVariant.getSelectedVariantValues().get(filterHelperForVariant.getAvailableVariants().get(i).getId());

                if (valuesSelectedForThisVariant != null) {
                    for (String itemSelectedValue : valuesSelectedForThisVariant) {

                        // A probe Value carrying only the id; whether contains and indexOf find a
                        // match depends on how Value defines equality.
                        SearchMainDataForFilter.Value value = new SearchMainDataForFilter.Value();
                        value.setValueId(itemSelectedValue);

                        if (groupValues.contains(value)) {
                            groupValues.get(groupValues.indexOf(value)).setSelected(true);
                        }
                    }
                }

                valueLoop++;
            }
        }

        // Checked after the groups are built; when the activity is gone, no dialog is shown.
        if (mActivityWeakReference.get() == null) {
            Log.i(FilterHelperPDP.class.getName(), "Activity refrerence is null");
            return;
        }

        Dialog dialog = null;

        if (mShowAlertDialog == null) {
            mShowAlertDialog = new DialogHelper(mActivityWeakReference.get());
        }

        // Compared case-insensitively with the SINGLE filter mode; for any other mode this method
        // shows nothing.
        if (variant.getMode().equalsIgnoreCase(CameraConfig.FilterMode.SINGLE.toString())) {

            if (mpdpVariantDialog != null) {
                dialog = mpdpVariantDialog;
            }

            // Cancel and OK labels come from resources; the listener receives the dialog result as
            // a Message.
            dialog = mShowAlertDialog.showVariantDialog(variant.getDspName(), mActivityWeakReference.get().getString(R.string.cancel), mActivityWeakReference.get().getString(R.string.varaint_dialog_ok), facetGroups, null, availableFacet,
                    new DialogHelper.SelectionListener() {
                        @Override
                        public void onSelectionChanged(Message msg) {


                            // what -1 (BUTTON_POSITIVE) is the confirm path. The msg.obj list is
                            // read by position and must line up with facetGroups; -1 means that
                            // group has nothing picked.
                            if (msg.what == -1) {
                                // Opened before the search message is posted so the user sees
                                // progress until setVariant closes it.
                                if (isToShowProgressDialog) {
                                    showProgressDialog();
                                }

                                ArrayList<Integer> selectedItem = (ArrayList<Integer>) msg.obj;

                                for (int i = 0; i < selectedItem.size(); i++) {
                                    ArrayList<String> valueIds = new ArrayList<>();

                                    // An index beyond the group's values records an empty list for
                                    // that group rather than a value.
                                    if ((selectedItem.get(i) < facetGroups.get(i).getValues2().size()) && selectedItem.get(i) != -1) {
                                        valueIds.add(facetGroups.get(i).getValues2().get(selectedItem.get(i)).getValueId());
                                    }

                                    // Groups with nothing picked are skipped here, so only real
                                    // picks reach the request below; chosen variants are appended
                                    // and the value list per id is replaced.
                                    if (selectedItem.get(i) != -1) {
                                        SearchMainDataForFilter.GenFacetsValue genFacetsValue = filterHelperForVariant.getAvailableVariants().get(i);
                                        filterHelperForVariant.getChosenVariants().add(genFacetsValue);
                                        filterHelperForVariant.getSelectedVariantValues().put(genFacetsValue.getId(), valueIds);
                                    }

                                }

                                // Assumes the host activity is ProductDetailActivity; a fresh
                                // request is built when the page has none yet.
                                ProductDetailActivity productPage = (ProductDetailActivity) mActivityWeakReference.get();
                                TextSearchRequest textSearchRequest = productPage.getSearchRequest();
                                if (textSearchRequest == null) {
                                    textSearchRequest = ShopperDelightUtility.newTextSearchRequest();
                                }

                                // putAll overwrites the keys picked now and keeps any other keys
                                // already in the request.
                                textSearchRequest.getSelected_variant().putAll(filterHelperForVariant.getSelectedVariantValues());

                                Message message = Message.obtain();
                                message.obj = textSearchRequest;
                                message.what = MSG_START_SEARCH_AFTERFILTER_APPLIED;

                                // Hands the request to the handler, which has to be non-null, so
                                // this only works before onDestroy.
                                handler.sendMessage(message);
                            }

                            // The confirm also records every group, including ones with nothing
                            // picked, and sends analytics.
                            if (msg.what == -1) {

                                // Forgets the finished dialog so the next render starts from
                                // scratch.
                                mpdpVariantDialog = null;

                                ArrayList<Integer> selectedItem = (ArrayList<Integer>) msg.obj;
                                // eventDetails maps group name to picked value id; eventLabel
                                // joins "group:value" pairs with commas, e.g. groups Color and
                                // Storage with ids v1 and v2 give "Color:v1,Storage:v2".
                                HashMap<String, String> eventDetails = new HashMap<>();
                                String eventLabel = new String();

                                for (int i = 0; i < facetGroups.size(); i++) {
                                    ArrayList<String> valueIds = new ArrayList<>();

                                    if (selectedItem.get(i) < facetGroups.get(i).getValues2().size() && selectedItem.get(i) != -1) {
                                        eventDetails.put(facetGroups.get(i).getGroupName(), facetGroups.get(i).getValues2().get(selectedItem.get(i)).getValueId());
                                        if (eventLabel.isEmpty()) {
                                            eventLabel = facetGroups.get(i).getGroupName() + ':' + facetGroups.get(i).getValues2().get(selectedItem.get(i)).getValueId();
                                        } else {
                                            eventLabel = eventLabel + ',' + facetGroups.get(i).getGroupName() + ':' + facetGroups.get(i).getValues2().get(selectedItem.get(i)).getValueId();
                                        }

                                        valueIds.add(facetGroups.get(i).getValues2().get(selectedItem.get(i)).getValueId());
                                    }
                                    // Runs for every group: a group with nothing picked gets an
                                    // empty list, so afterwards the selected map holds a key for
                                    // each available variant id, which is what
                                    // isAllFilterSelected's size comparison counts.
                                    SearchMainDataForFilter.GenFacetsValue genFacetsValue = filterHelperForVariant.getAvailableVariants().get(i);
                                    filterHelperForVariant.getChosenVariants().add(genFacetsValue);
                                    filterHelperForVariant.getSelectedVariantValues().put(genFacetsValue.getId(), valueIds);
                                }

                                // The map-based event is gated by isEnabled; the screen event
                                // below is sent only when at least one value was picked.
                                if (AnalyticsLogger.isEnabled()) {
                                    AnalyticsLogger.logEvent("VARIANT_SELECTION", eventDetails);
                                }

                                if (!eventLabel.isEmpty()) {
                                    AnalyticsLogger.logEvent(ShoppersDelightApplication.getAppContext(), "PRODUCT_DETAILS_SCREEN", "EVENT_CATEGORY_PDP", "VARIANT_SELECTION", eventLabel, -1L);
                                }

                            }


                        }
                    });

            mpdpVariantDialog = dialog;

        }

    }

    /**
     * Creates and shows the dialog only when none is held, so repeated calls while it is showing
     * do nothing; skipped when the activity is gone or finishing.
     */
    void showProgressDialog() {
        if (mActivityWeakReference.get() == null || mActivityWeakReference.get().isFinishing())
            return;

        if (progressDialog == null) {
            progressDialog = new LoadingDialog(mActivityWeakReference.get());
            progressDialog.show(mActivityWeakReference.get().getString(R.string.searching_loading), false);
        }
    }

    /**
     * Nulling the field after dismissing lets the next showProgressDialog create a new dialog.
     */
    public void dismissProgressDialogIfShowing() {
        if (mActivityWeakReference.get() == null || mActivityWeakReference.get().isFinishing())
            return;

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismissDialog();
            progressDialog = null;
        }
    }

    /**
     * Clears isPDPPageRequested so rebinding does not auto-open dialogs, and replaces
     * searchMainData for all indexes, not just this one.
     */
    public void setVariant(SearchMainData jsonData, int index) {
        isPDPPageRequested = false;
        searchMainData = jsonData;
        storeVariantsList.get(index).loadVariants(jsonData);

        if (mActivityWeakReference.get() != null) {
            RecyclerView variantsList = mActivityWeakReference.get().findViewById(R.id.searchresults_filters_list);

            RelativeLayout variantLinLayout = mActivityWeakReference.get().findViewById(R.id.variant_layout);
            // The variant section is hidden when there is no data, no variant list, or an empty
            // one.
            if (jsonData == null || jsonData.getAvailableVariants() == null) {
                variantLinLayout.setVisibility(View.GONE);
            } else {
                if (jsonData.getAvailableVariants().size() == 0) {
                    variantLinLayout.setVisibility(View.GONE);
                } else variantLinLayout.setVisibility(View.VISIBLE);
            }

            // A new adapter is built on every call, replacing whatever the list showed before.
            VariantAdapter variantAdapter = new VariantAdapter(storeVariantsList.get(index));
            variantsList.setLayoutManager(new LinearLayoutManager(mActivityWeakReference.get(), LinearLayoutManager.HORIZONTAL, false));
            variantsList.setAdapter(variantAdapter);

            // Closes the loading dialog opened when the dialog was confirmed.
            if (isToShowProgressDialog) {
                dismissProgressDialogIfShowing();
            }
        }
    }

    /**
     * Map from variant id to the value ids picked for the store at index.
     */
    public Hashtable<String, ArrayList<String>> getSelectedFilterMap(int index) {
        return storeVariantsList.get(index).getSelectedVariantValues();
    }

    public List<SearchMainDataForFilter.GenFacetsValue> getAvailableVariants(int index) {
        return storeVariantsList.get(index).getAvailableVariants();
    }

    public List<SearchMainDataForFilter.GenFacetsValue> getSelectedVariant(int index) {
        return storeVariantsList.get(index).getSelectedVariant();
    }

    public List<SearchMainDataForFilter.GenFacetsValue> getCombinationalVariants(int index) {
        return storeVariantsList.get(index).getCombinationalVariants();
    }

    /**
     * Clearing both collections means the next dialog shows nothing selected and the chips rebind
     * as unselected.
     */
    public void resetFilter(int index) {
        storeVariantsList.get(index).getSelectedVariantValues().clear();
        storeVariantsList.get(index).getChosenVariants().clear();

    }

    /**
     * Sets the flag and rebinds the chips so every chip without a pick opens its dialog; returns
     * whether picks exist for all variants, e.g. 2 available with 1 picked gives false. Expects
     * setVariant to have attached an adapter already.
     */
    public boolean isAllFilterSelected(int index) {
        if (mActivityWeakReference.get() == null)
            return false;
        isPDPPageRequested = true;

        RecyclerView variantsList = mActivityWeakReference.get().findViewById(R.id.searchresults_filters_list);
        variantsList.getAdapter().notifyDataSetChanged();

        return storeVariantsList.get(index).getSelectedVariantValues().size() == storeVariantsList.get(index).getAvailableVariants().size();
    }

    /**
     * For each available variant with an entry in the map, finds the Value whose id equals the
     * first picked id; only that first id is used.
     */
    public void fetchSeletecVariantInfo(int index) {
        List<String> valueIds;
        //To fetch first value for particular facet
        // Set the selected variant information in searchMainData
        for (SearchMainDataForFilter.GenFacetsValue facetValue : storeVariantsList.get(index).getAvailableVariants()) {


            if (storeVariantsList.get(index).getSelectedVariantValues().containsKey(facetValue.getId())) {

                valueIds = storeVariantsList.get(index).getSelectedVariantValues().get(facetValue.getId());

                for (SearchMainDataForFilter.Value groupValue : facetValue.getValues()) {
                    if (groupValue.getValueId().equals(valueIds.get(0))) {
                        updateSelectedVariantInfo(facetValue, groupValue, index);
                    }
                }

            }


        }
    }

    /**
     * Writes into the selected variants of the first offer of the store at index. An existing
     * entry with the same id has its values cleared, so each facet keeps only one value; otherwise
     * a new entry with id, name and mode is appended.
     */
    private void updateSelectedVariantInfo(SearchMainDataForFilter.GenFacetsValue facetValue, SearchMainDataForFilter.Value groupValue, int index) {

        List<SearchMainDataForFilter.GenFacetsValue> listOfSelectedVariants = searchMainData.getStores().get(index).getOffers().get(0).getSelectedVariants();

        SearchMainDataForFilter.GenFacetsValue selectedFacetValue = null;

        for (SearchMainDataForFilter.GenFacetsValue selectedFacet : listOfSelectedVariants) {
            if (selectedFacet.getId().equals(facetValue.getId())) {
                selectedFacetValue = selectedFacet;
                // Keep only one value in the selected variant
                selectedFacet.getValues().clear();
                break;
            }
        }

        if (selectedFacetValue == null) {
            selectedFacetValue = new SearchMainDataForFilter.GenFacetsValue();
            selectedFacetValue.setId(facetValue.getId());
            selectedFacetValue.setDspName(facetValue.getDspName());
            selectedFacetValue.setMode(facetValue.getMode());

            listOfSelectedVariants.add(selectedFacetValue);
        }

        // A new Value copied field by field, so the selection flag of the source is not carried
        // over.
        SearchMainDataForFilter.Value value = new SearchMainDataForFilter.Value();
        value.setDspValue(groupValue.getDspValue());
        value.setValueId(groupValue.getValueId());
        value.setCount(groupValue.getCount());
        value.setFacets(groupValue.getFacets());

        selectedFacetValue.getValues().add(value);

    }

    /**
     * Only releases references and removes pending handler messages, so no search is posted after
     * this; the helper cannot be used again once these fields are null.
     */
    public void onDestroy() {

        if (progressDialog != null) {
            progressDialog = null;
        }

        if (mpdpVariantDialog != null) {
            mpdpVariantDialog = null;
        }

        if (storeVariantsList != null) {
            storeVariantsList.clear();
            storeVariantsList = null;
        }

        if (searchMainData != null) {
            searchMainData = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (mActivityWeakReference != null) {
            mActivityWeakReference = null;
        }

    }

    /**
     * Shows one chip per available variant of a single store's VariantFilter; tapping a chip opens
     * that variant's dialog.
     */
    private class VariantAdapter extends RecyclerView.Adapter<VariantAdapter.VariantViewHolder> {

        private VariantFilter variantData;

        public VariantAdapter(VariantFilter filterHelperForVariant) {
            this.variantData = filterHelperForVariant;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public VariantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.searchresults_filter_item, parent, false);
            return new VariantViewHolder(view);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final VariantViewHolder holder, final int position) {

            final SearchMainDataForFilter.GenFacetsValue variant = variantData.getAvailableVariants().get(position);

            // Looked up by the variant's id; null means the variant has never been confirmed.
            List<String> valuesSelected = variantData.getSelectedVariantValues().get(variantData.getAvailableVariants().get(position).getId());
            boolean isSelected = valuesSelected != null && valuesSelected.size() > 0;
            // A chip counts as selected only when at least one value id is stored.
            holder.itemView.setSelected(isSelected);
            if (valuesSelected != null) {
                // Shows the display value matching the first picked id and switches the item and
                // the shared variant layout to taller sizes.
                holder.valueView.setVisibility(View.VISIBLE);
                for (SearchMainDataForFilter.Value groupValue : variantData.getAvailableVariants().get(position).getValues()) {
                    if (groupValue.getValueId().equals(valuesSelected.get(0))) {
                        holder.valueView.setText(groupValue.getDspValue());
                        break;
                    }
                }
                RecyclerView.LayoutParams param = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, holder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.m_66));
                param.leftMargin = holder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.m_5);
                holder.itemView.setLayoutParams(param);
                RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, holder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.m_145));
                holder.layoutView.setLayoutParams(param2);
            }
            // After isAllFilterSelected, each chip lacking a pick opens its dialog as soon as it
            // binds.
            if (isPDPPageRequested == true) {
                if (valuesSelected == null || valuesSelected.size() == 0) {
                    renderVariantDialog(holder, variantData, position, false);
                }
            }

            // The variant name is trimmed and shown in capitals.
            holder.keyView.setAllCaps(true);
            holder.keyView.setText(variant.getDspName().trim());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Without a network the dialog is not opened and a retry toast is shown
                    // instead.
                    if (!ShopperDelightUtility.isNetworkConnected()) {
                        ShopperDelightUtility.showToast(view.getContext().getString(R.string.no_internet_try_again), Toast.LENGTH_SHORT);
                    } else {
                        renderVariantDialog(holder, variantData, position, false);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {

            // Returns 0 when there is no filter or variant list, so an empty adapter draws
            // nothing.
            if (variantData != null && variantData.getAvailableVariants() != null) {
                return variantData.getAvailableVariants().size();
            } else return 0;
        }

        public class VariantViewHolder extends RecyclerView.ViewHolder {
            public TextView keyView;
            public TextView valueView;
            RelativeLayout layoutView;

            public VariantViewHolder(View itemView) {
                super(itemView);
                keyView = itemView.findViewById(R.id.variant_key);
                valueView = itemView.findViewById(R.id.variant_value);
                // Looked up in the activity, not the item, so every holder points to the same
                // variant_layout container that setVariant shows or hides.
                layoutView = mActivityWeakReference.get().findViewById(R.id.variant_layout);
            }
        }
    }
}
