/*
 * Builds and drives the sort and filter controls on a search results screen. The populate and
 * setup methods each inflate one filter sub-view into a caller-supplied container: a checkbox
 * list, a radio list, or a price range seekbar. Their listeners enable the shared Apply button
 * only when the on-screen choice differs from the incoming one. applyFilterSelection later reads
 * the most recently built sub-view and reports the choice to an AlertDialogListener as a RESULT_OK
 * Message. initSortAndFilter wires the sort popup, whose row clicks write into the request's gen
 * filters and post message 100 to a Handler, and the filter button, which serialises state and
 * opens FilterActivity for a result.
 */
package com.sec.android.app.esd.searchresultspage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.google.gson.Gson;
import com.samsungmall.R;
import com.sec.android.app.esd.errors.CameraConfig;
import com.sec.android.app.esd.productdetailspage.ProductDetailActivity;
import com.sec.android.app.esd.textsearch.DialogHelper;
import com.sec.android.app.esd.textsearch.SearchMainDataForFilter;
import com.sec.android.app.esd.textsearch.TextSearchRequest;
import com.sec.android.app.esd.utils.ErrorLogger;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;
import com.sec.android.app.esd.utils.ShopperDelightUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Holds view references and request state between calls, so one instance serves a single screen;
 * the populate and setup methods replace the references that applyFilterSelection later reads.
 */
public class SearchResultsFilterPanel {
    /**
     * Shared by every filter sub-view; setApplyButton must run before any checkbox, radio or
     * seekbar listener fires or isApplyEnabled is called, since they all dereference it.
     */
    private Button applyButton;
    /**
     * Points at the container of the last sub-view built by populateCheckBoxFilter or
     * populateRadioFilter; applyFilterSelection looks the option views up in it by their index
     * ids.
     */
    private LinearLayout filterContainer;

    private TextView minPriceText;
    private TextView maxPriceText;
    /**
     * Set only by setupPriceFilter; applyFilterSelection checks it for null before reading a price
     * range.
     */
    private CrystalRangeSeekbar rangeSeekbar;
    private TextView sortApplyText;
    private TextView filterApplyText;
    private RelativeLayout sortFilterMainLayout;
    private LinearLayout sortFilterOverlayLayout;
    private RecyclerView sortRecyclerView;
    private LinearLayout sortButtonLayout;
    private LinearLayout filterButtonLayout;
    /**
     * The generic filter map taken from searchRequest; sort row clicks put the chosen sort value
     * under the sort facet id here.
     */
    private HashMap<String,Object> genFilters = null;
    /**
     * Rebuilt empty on each initSortAndFilter call and filled by sort row clicks, keyed by facet
     * id plus filter type.
     */
    private Hashtable<FilterActivity.FilterKey, List<String>> selectedFilters = null;
    private List<SearchMainDataForFilter.Value> sortValues = null;
    /**
     * The first facet whose mode equals SORT, case-insensitively; its values back the sort popup
     * rows.
     */
    private SearchMainDataForFilter.GenFacetsValue sortFacet = null;
    /**
     * Comes from the filter state when one is given, otherwise from a fresh request; it is the
     * object sent to the handler after a sort choice.
     */
    private TextSearchRequest searchRequest = null;
    private ImageView sortAppliedIcon;
    private ImageView filterAppliedIcon;

    public SearchResultsFilterPanel(){


    }

    /**
     * Must be called before the filter views are built, because their listeners toggle this
     * button's enabled state and alpha.
     */
    public void setApplyButton(Button applyButton) {
        this.applyButton = applyButton;
    }



    /**
     * Replaces everything in rootView with a plain checkbox list, one CheckBox per value,
     * pre-checked from each value's selected flag. The alertDialogListener argument is not read
     * here; the result is collected later by applyFilterSelection in MULTI mode.
     */
    public void populateCheckBoxFilter(final ArrayList<SearchMainDataForFilter.Value> values, List<String> nameStyles, DialogHelper.AlertDialogListener alertDialogListener, ViewGroup rootView){
            LayoutInflater inflater = (LayoutInflater) rootView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view =  inflater.inflate(R.layout.radio_cb_filter_plain, null);
            // Clearing rootView first makes each call replace the previous sub-view rather than
            // stack a second one under it.
            rootView.removeAllViews();
            rootView.addView(view);
            filterContainer = (LinearLayout) view.findViewById(R.id.filter_LL);
            filterContainer.removeAllViews();


            if(values!=null && values.size()>0) {
                    for (int index = 0; index < values.size(); index++) {
                        String value;
                        value = values.get(index).getDspValue();
                        CheckBox cb = (CheckBox) inflater.inflate(R.layout.single_cb, null);
                        final LinearLayout.LayoutParams cbLayoutPrams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);
                        cbLayoutPrams.setMargins(0, 0, 0, 0);
                        cbLayoutPrams.height = ProductDetailActivity.dpToPx(49);
                        cb.setPadding(0, 0, 0, 0);
                        cb.setLayoutParams(cbLayoutPrams);
                        // The incoming selected flags are both the initial check state and the
                        // baseline the change listener compares against.
                        if (values.get(index).isSelected())
                            cb.setChecked(true);
                        // The view id is the value's list index, so findViewById(i) in the
                        // listener and in applyFilterSelection maps a checkbox straight back to
                        // values.get(i).
                        cb.setId(index);


                        // Labels are title-cased when any entry of nameStyles equals CAMELCASE,
                        // ignoring case; a null or empty list keeps the display value as given.
                        boolean isCamelStyle = false;
                        if(nameStyles!=null) {
                            for (String style : nameStyles) {
                                if (style.equalsIgnoreCase(CameraConfig.NameStyle.CAMELCASE.toString())) {
                                    isCamelStyle = true;
                                    break;
                                }
                            }
                        }
                        if(isCamelStyle){
                            cb.setText(ShopperDelightUtility.toTitleCase(value));
                        } else{
                            cb.setText(value);
                        }

                        filterContainer.addView(cb);

                        // Each change rescans every checkbox, so the button reflects the whole
                        // list rather than only the box that changed.
                        cb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    // The button stays disabled while every checkbox matches its
                                    // value's original flag and is enabled at the first mismatch,
                                    // after which the scan stops. Example: values A (selected) and
                                    // B (not); the user ticks B, so A matches and keeps it
                                    // disabled, then B mismatches and enables it. Unticking B
                                    // again leaves both matching, so it ends disabled.
                                    for (int i = 0; i < values.size(); i++) {
                                        CheckBox cb = (CheckBox) filterContainer.findViewById(i);
                                        if (values.get(i).isSelected() && cb.isChecked()) {
                                            applyButton.setEnabled(false);
                                            applyButton.setAlpha(0.5f);
                                        }else if(!values.get(i).isSelected() && !cb.isChecked()){

                                            applyButton.setEnabled(false);
                                            applyButton.setAlpha(0.5f);

                                        } else {
                                            applyButton.setEnabled(true);
                                            applyButton.setAlpha(1.0f);
                                            break;
                                        }

                                    }


                            }
                        });
                    }

            }

    }




    /**
     * Replaces rootView's content with a price range seekbar and two labels. min and max are the
     * facet's overall bounds; minSelected and maxSelected are a previously applied range, and when
     * both are empty the bar is built around the overall bounds instead. The alertDialogListener
     * argument is not read here.
     */
    public void setupPriceFilter(final String min, final String max, String minSelected, String maxSelected, DialogHelper.AlertDialogListener alertDialogListener, final ViewGroup rootView) {
        LayoutInflater inflater = (LayoutInflater) rootView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view =  inflater.inflate(R.layout.price_filter_plain, null);
        rootView.removeAllViews();
        rootView.addView(view);

        minPriceText = (TextView) view.findViewById(R.id.rangebar_left);
        maxPriceText = (TextView) view.findViewById(R.id.rangebar_right);
        rangeSeekbar = (CrystalRangeSeekbar) view.findViewById(R.id.rangeSeekbar);

        float lowerBound;
        float upperBound;
        float rangeMin;
        float rangeMax;
        float delta;
        // Set Rangebar min and max
        if(minSelected.isEmpty() && maxSelected.isEmpty()) {
            lowerBound  = Float.parseFloat(min);
            upperBound = Float.parseFloat(max);
            // The bar gets a padding band of one twentieth of the span beyond each bound. Example:
            // min 100 and max 2100 give delta 100, so rangeMin is 0 and rangeMax is 2200. A thumb
            // inside that band is later shown as the price_min or price_max label rather than a
            // price.
            delta = (Float.parseFloat(max) - Float.parseFloat(min))/20;
            rangeMin = lowerBound - delta;
            rangeSeekbar.a(rangeMin);
            rangeMax = upperBound + delta;
            rangeSeekbar.b(rangeMax);
        } else {
            lowerBound  = Float.parseFloat(minSelected);
            upperBound = Float.parseFloat(maxSelected);
            delta = (Float.parseFloat(maxSelected) - Float.parseFloat(minSelected))/20;
            rangeMin = lowerBound - delta;
            rangeSeekbar.a(rangeMin);
            rangeMax = upperBound + delta;
            rangeSeekbar.b(rangeMax);
        }
        // When the incoming min is 0 and a selection exists, the padded rangeMin is passed instead
        // of min, which the labels below treat as no lower limit.
        if (Float.parseFloat(min) == 0 && !minSelected.isEmpty()) {
            rangeSeekbar.c(rangeMin);
        } else
            rangeSeekbar.c(Float.parseFloat(min));
        // Likewise, when no upper bound came in but a selected maximum did, the padded rangeMax is
        // passed instead of max.
        if (max.isEmpty() && !maxSelected.isEmpty()) {
            rangeSeekbar.d(rangeMax);
        } else
            rangeSeekbar.d(Float.parseFloat(max));

        rangeSeekbar.a(2);
        rangeSeekbar.e(1.0f);
        rangeSeekbar.b();


        // Effectively final copies, because the anonymous listeners below can only capture final
        // locals.
        final float finalLowerBound = lowerBound;
        final float finalUpperBound = upperBound;

        // On every move, a maximum dragged below the rounded lower bound is pulled back to the
        // lower bound, and the minimum keeps its current value unless it is negative. A minimum
        // dragged above the rounded upper bound is reset to the upper bound. In both cases the
        // labels are left unchanged for that event.
        rangeSeekbar.setOnRangeSeekbarChangeListener(new com.crystal.crystalrangeseekbar.a.a_2() {
            @Override
            public void a(Number minValue, Number maxValue) {
                // handle changed range values
                if (maxValue.floatValue() < Math.round(finalLowerBound)) {
                    rangeSeekbar.d(finalLowerBound);
                    float curMin = minValue.floatValue();
                    if (curMin < 0)
                        rangeSeekbar.c(finalLowerBound);
                    else
                        rangeSeekbar.c(curMin);
                    rangeSeekbar.b();
                } else if (minValue.floatValue() > Math.round(finalUpperBound)) {
                    rangeSeekbar.c(finalUpperBound);
                    rangeSeekbar.d(maxValue.floatValue());
                    rangeSeekbar.b();
                } else {
                    // Otherwise the labels are refreshed: a thumb inside the lower or upper
                    // padding band shows the price_min or price_max string, and any other position
                    // shows a rupee amount. applyFilterSelection reads these label texts, so they
                    // carry the no-limit state.
                    if (rangeSeekbar.getSelectedMinValue().doubleValue() < Math.round(finalLowerBound))
                        minPriceText.setText(rootView.getContext().getString(R.string.price_min));
                    else
                        minPriceText.setText("\u20B9 " + ShopperDelightUtility.formatPrice(minValue.doubleValue()));
                    if (rangeSeekbar.getSelectedMaxValue().doubleValue() > Math.round(finalUpperBound))
                        maxPriceText.setText(rootView.getContext().getString(R.string.price_max));
                    else
                        maxPriceText.setText("\u20B9 " + ShopperDelightUtility.formatPrice(maxValue.doubleValue()));
                }
            }
        });

        // Runs when the drag ends. Apply is disabled whenever the chosen range matches the
        // incoming bounds, counting a price_min label as matching a zero min and a price_max label
        // as matching an empty max; any other outcome enables it.
        rangeSeekbar.setOnRangeSeekbarFinalValueListener(new com.crystal.crystalrangeseekbar.a.b_2() {
            @Override
            public void a(Number minValue, Number maxValue) {


                // First case: both bounds are present and the rounded min and max equal the thumb
                // values exactly. Example: min "100" and max "2100" with the thumbs at 100 and
                // 2100 keep Apply disabled.
                if (!min.isEmpty() && !max.isEmpty() && minValue.intValue() == Math.round(Float.parseFloat(min)) &&
                        maxValue.floatValue() == Math.round(Float.parseFloat(max))) {
                    applyButton.setEnabled(false);
                    applyButton.setAlpha(0.5f);

                }else if( Float.parseFloat(min) == 0 && minPriceText.getText().equals(ShoppersDelightApplication.getAppContext().getString(R.string.price_min)) && max.isEmpty() &&
                        maxPriceText.getText().equals(ShoppersDelightApplication.getAppContext().getString(R.string.price_max))){
                    // Both ends read as unlimited, matching an incoming zero minimum and empty
                    // maximum.
                    applyButton.setEnabled(false);
                    applyButton.setAlpha(0.5f);

                } else if( Float.parseFloat(min) ==0 && minPriceText.getText().equals(ShoppersDelightApplication.getAppContext().getString(R.string.price_min)) && !max.isEmpty() &&
                        maxValue.floatValue() == Math.round(Float.parseFloat(max))){
                    // Lower end unlimited over a zero minimum, with the upper thumb on the rounded
                    // incoming maximum.
                    applyButton.setEnabled(false);
                    applyButton.setAlpha(0.5f);

                }else if( minValue.floatValue() == Math.round(Float.parseFloat(min)) && max.isEmpty() &&
                        maxPriceText.getText().equals(ShoppersDelightApplication.getAppContext().getString(R.string.price_max))){
                    // Lower thumb on the rounded incoming minimum, with the upper end unlimited
                    // over an empty maximum.
                    applyButton.setEnabled(false);
                    applyButton.setAlpha(0.5f);

                } else{

                    applyButton.setEnabled(true);
                    applyButton.setAlpha(1.0f);
                }
            }
        });

    }



    /**
     * Radio counterpart of populateCheckBoxFilter: same labelling, preselection and index ids, but
     * the buttons go into the layout's RadioGroup. applyFilterSelection reads the result in SINGLE
     * mode.
     */
    public void populateRadioFilter(final ArrayList<SearchMainDataForFilter.Value> values, List<String> nameStyles, DialogHelper.AlertDialogListener alertDialogListener, ViewGroup rootView) {

        LayoutInflater inflater = (LayoutInflater) rootView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view =  inflater.inflate(R.layout.radio_cb_filter_plain, null);
        filterContainer = ((LinearLayout) view.findViewById(R.id.filter_LL));
        rootView.removeAllViews();
        rootView.addView(view);

        // Adding the buttons to a RadioGroup makes checking one uncheck the others, so at most one
        // index ends up checked.
        RadioGroup rgp = (RadioGroup) view.findViewById(R.id.filter_radiogroup);
        if(values!=null && values.size()>0) {
            for (int index = 0; index < values.size(); index++) {
                String value;
                value = values.get(index).getDspValue();
                RadioButton adioButton = (RadioButton) inflater.inflate(R.layout.single_radiobutton, null);
                // The id equals the value index, which both the listener below and
                // applyFilterSelection's SINGLE branch rely on.
                adioButton.setId(index);
                final LinearLayout.LayoutParams rbLayoutPrams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                rbLayoutPrams.setMargins(0, 0, 0, 0);
                rbLayoutPrams.height = ProductDetailActivity.dpToPx(49);
                adioButton.setPadding(0, 0, 0, 0);
                adioButton.setLayoutParams(rbLayoutPrams);

                boolean isCamelStyle = false;
                if(nameStyles!=null) {
                    for (String style : nameStyles) {
                        if (style.equalsIgnoreCase(CameraConfig.NameStyle.CAMELCASE.toString())) {
                            isCamelStyle = true;
                            break;
                        }
                    }
                }
                if(isCamelStyle){
                    adioButton.setText(ShopperDelightUtility.toTitleCase(value));
                } else{
                    adioButton.setText(value);
                }

                if (values.get(index).isSelected()) {
                    adioButton.setChecked(true);
                }

                rgp.addView(adioButton);

                // Same rescan as the checkbox version: Apply turns on only when some button's
                // checked state differs from its value's original selected flag.
                adioButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            for (int i = 0; i < values.size(); i++) {
                                RadioButton radioButton = (RadioButton) filterContainer.findViewById(i);
                                if (values.get(i).isSelected() && radioButton.isChecked()) {
                                    applyButton.setEnabled(false);
                                    applyButton.setAlpha(0.5f);

                                }else if(!values.get(i).isSelected() && !radioButton.isChecked()){

                                    applyButton.setEnabled(false);
                                    applyButton.setAlpha(0.5f);


                                } else {
                                    applyButton.setEnabled(true);
                                    applyButton.setAlpha(1.0f);
                                    break;
                                }


                        }
                    }
                });

            }


        }
    }


    /**
     * Reads the mode tag from the panel and reports the current choice through alertDialogListener
     * as a RESULT_OK Message whose obj depends on the mode: a two-item min and max list for RANGE,
     * the checked index for SINGLE, and one Boolean per checkbox for MULTI. It must follow the
     * matching populate or setup call, since it reads the views those methods stored.
     */
    public void applyFilterSelection(ViewGroup panel, DialogHelper.AlertDialogListener alertDialogListener) {
        // The panel must be a LinearLayout carrying a String tag under R.id.filter_sub_view; that
        // tag selects the branch below.
        String mode = (String) ((LinearLayout) panel).getTag(R.id.filter_sub_view);
        if (mode.equalsIgnoreCase(CameraConfig.FilterMode.RANGE.toString())) {
            if (rangeSeekbar == null) {
                ErrorLogger.logMessage("Seekbar object came NULL in Filter");
                return;
            }

            if (!ShopperDelightUtility.isNetworkConnected()) {
                ShopperDelightUtility.showToast(ShoppersDelightApplication.getAppContext().getString(R.string.no_internet_try_again), Toast.LENGTH_SHORT);
                return;
            }

            // A range with equal ends is rejected with a toast, and no message is sent.
            String minPrice = rangeSeekbar.getSelectedMinValue().toString();
            String maxPrice = rangeSeekbar.getSelectedMaxValue().toString();

            if (minPrice.equals(maxPrice)) {
                ShopperDelightUtility.showToast(ShoppersDelightApplication.getAppContext().getString(R.string.price_filter), Toast.LENGTH_LONG);
                return;
            }else {
                // A label still showing price_min becomes "0", and one showing price_max becomes
                // null. Example: thumbs in both padding bands give the list ["0", null].
                minPrice = minPriceText.getText().toString().equals(ShoppersDelightApplication.getAppContext().getString(R.string.price_min)) ? "0" : minPrice;
                maxPrice = maxPriceText.getText().toString().equals(ShoppersDelightApplication.getAppContext().getString(R.string.price_max)) ? null : maxPrice;
                // Message.obtain draws from the shared message pool; the listener receives what
                // set to RESULT_OK.
                Message okMessage = Message.obtain();
                okMessage.what = Activity.RESULT_OK;
                ArrayList<String> rangeList = new ArrayList<>();
                rangeList.add(minPrice);
                rangeList.add(maxPrice);
                okMessage.obj = rangeList;
                if (alertDialogListener != null)
                    alertDialogListener.calledOnAlertDialogResponse(okMessage);
            }
        } else if (mode.equalsIgnoreCase(CameraConfig.FilterMode.SINGLE.toString())) {

            Message okMessage = Message.obtain();
            okMessage.what = Activity.RESULT_OK;

            // -1 means nothing is checked; in that case only the selected_filter toast is shown
            // and the listener is not called.
            int selectedItem = -1;
            if (filterContainer != null) {
                // Find selected radiobutton index
                for (int index = 0; index < ((ViewGroup)filterContainer.getChildAt(0)).getChildCount(); index++) {
                    // The loop bound is the child count of the container's first child, which is
                    // treated as the group holding the radio buttons; each button is found by its
                    // index id.
                    RadioButton radioButton = (RadioButton) filterContainer.findViewById(index);
                    if (radioButton.isChecked()) {
                        selectedItem = index;
                        break;
                    }
                }
            }

            okMessage.obj = selectedItem;
            if (selectedItem == -1) {
                ShopperDelightUtility.showToast(applyButton.getContext().getString(R.string.selected_filter), Toast.LENGTH_SHORT);
            } else {
                if (alertDialogListener != null)
                    alertDialogListener.calledOnAlertDialogResponse(okMessage);
            }

        } else if (mode.equalsIgnoreCase(CameraConfig.FilterMode.MULTI.toString())) {
            Message okMessage = Message.obtain();
            okMessage.what = Activity.RESULT_OK;

            ArrayList<Boolean> listSelected = new ArrayList<>();
            if (filterContainer != null) {
                // Entries follow child order, so position i in the list reports the checkbox whose
                // id is i, matching values.get(i) in populateCheckBoxFilter.
                for (int index = 0; index < filterContainer.getChildCount(); index++) {
                    CheckBox cb = (CheckBox) filterContainer.findViewById(index);
                    listSelected.add(cb.isChecked());
                }
            }

            okMessage.obj = listSelected;
            if (alertDialogListener != null)
                alertDialogListener.calledOnAlertDialogResponse(okMessage);
        }

    }

    /**
     * Reflects the last enable or disable done by the filter listeners.
     */
    public boolean isApplyEnabled(){
        return applyButton.isEnabled();
    }

    /**
     * Binds the activity's sort and filter bar. It finds the sort facet, restores the applied sort
     * from the request's gen filters, and shows the applied icons. It then installs click
     * handlers: the sort button opens an in-screen list, the filter button launches
     * FilterActivity, and the overlay closes the list. It stops after the view lookups when the
     * data has no facets or no request can be obtained.
     */
    public void initSortAndFilter(final Activity activity, final Handler handler, final SearchResultsData data, final SearchFilterState filterState) {
        sortApplyText = (TextView) activity.findViewById(R.id.apply_sortby);
        filterApplyText = (TextView) activity.findViewById(R.id.apply_filter);
        sortButtonLayout = (LinearLayout) activity.findViewById(R.id.sort_button_layout);
        filterButtonLayout = (LinearLayout) activity.findViewById(R.id.filter_button_layout);
        sortFilterMainLayout = (RelativeLayout) activity.findViewById(R.id.sort_filter_main_LL);
        sortFilterOverlayLayout = (LinearLayout) activity.findViewById(R.id.sort_filter_overlay_LL);
        sortAppliedIcon = (ImageView) activity.findViewById(R.id.sort_applied_iv);
        filterAppliedIcon = (ImageView) activity.findViewById(R.id.filter_applied_iv);
        // The filter icon starts hidden and is shown below only when gen filters other than sort,
        // or category filters, are present.
        filterAppliedIcon.setVisibility(View.GONE);


        sortRecyclerView = (RecyclerView) activity.findViewById(R.id.sortby_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        sortRecyclerView.setLayoutManager(layoutManager);

        // Without facet data no click handlers are installed, so the sort and filter buttons do
        // nothing.
        if (data == null || data.getFilterData() == null || data.getFilterData().getGenFacetsValues() == null || data.getFilterData().getGenFacetsValues().isEmpty()) {
            return;
        }

        // Find Sort Facet
        for (SearchMainDataForFilter.GenFacetsValue facet : data.getFilterData().getGenFacetsValues()) {
            // The mode comparison ignores case, and only the first SORT facet is used.
            if (facet.getMode().equalsIgnoreCase(CameraConfig.FilterMode.SORT.toString())) {
                sortFacet = facet;
                break;
            }
        }

        // A missing filter state falls back to a freshly built request, so the sort choice still
        // has a request to write into.
        if(filterState!=null)
            searchRequest = filterState.getRequest();
        else
            searchRequest = ShopperDelightUtility.newTextSearchRequest();


        if (searchRequest == null) {
            return;
        }

        // A one-element array so the anonymous adapter can read a flag computed here; it stays
        // true when no sort value is marked selected.
        final boolean[] None_selected = {true};
        genFilters = searchRequest.getGen_filters();
        selectedFilters = new Hashtable<>();
        // Each gen filter entry is classified: the sort facet's key lights the sort icon, and any
        // other key lights the filter icon. With no gen filters at all, the sort label is reset to
        // the plain sort string.
        if (genFilters != null && genFilters.size() > 0) {
            for (Map.Entry<String, Object> entry : genFilters.entrySet()) {
                if (entry.getKey().equals(sortFacet.getId())) {
                    sortAppliedIcon.setVisibility(View.VISIBLE);
                    for (SearchMainDataForFilter.Value value : sortFacet.getValues()) {
                        // The sort entry's value is cast to a list, and only its first element is
                        // matched against the facet values' ids to restore the selected flag.
                        if (value.getValueId().equals(((List<String>) entry.getValue()).get(0)))
                            value.setSelected(true);
                    }

                } else{

                    filterAppliedIcon.setVisibility(View.VISIBLE);
                }
            }

        } else{
            sortApplyText.setText(activity.getResources().getString(R.string.sort));
        }

        // Category filters also count as applied filters for the icon.
        if(searchRequest.getCat_filters()!=null && searchRequest.getCat_filters().size()>0)
            filterAppliedIcon.setVisibility(View.VISIBLE);


        sortValues = sortFacet.getValues();

        // Stops at the first selected value; if none is found, the adapter highlights row 0 as the
        // default.
        for (SearchMainDataForFilter.Value value : sortValues) {
            if (value.isSelected()) {
                None_selected[0] = false;
                break;
            }
        }


        // Each tap builds a new adapter, so the rows always reflect the current selected flags in
        // sortValues.
        sortButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortFilterMainLayout.setVisibility(View.VISIBLE);

                // Rows are bound in sortValues order; each click closes the popup and posts the
                // updated request.
                RecyclerView.Adapter adapater = new RecyclerView.Adapter() {

                    class QuickSortPopUpViewHolder extends RecyclerView.ViewHolder {

                        public TextView popupText;
                        public TextView directionText;

                        public QuickSortPopUpViewHolder(View view) {
                            super(view);
                            popupText = (TextView) view.findViewById(R.id.popup_tv);
                            directionText = (TextView) view.findViewById(R.id.sortprice_popup_updown_icon);
                        }
                    }

                    @Override
                    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

                        return createSortViewHolder(parent, viewType);
                    }

                    public QuickSortPopUpViewHolder createSortViewHolder(ViewGroup parent, int viewType) {
                        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View v = inflater.inflate(R.layout.popup_row, parent, false);
                        QuickSortPopUpViewHolder vh = new QuickSortPopUpViewHolder(v);
                        return vh;
                    }

                    @Override
                    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

                        String dspValue = sortValues.get(position).getDspValue();

                        ((QuickSortPopUpViewHolder) holder).popupText.setText(dspValue);
                        // With no sort chosen, the first row is coloured as selected by default,
                        // regardless of which value it holds.
                        if(None_selected[0] && position==0){
                            ((QuickSortPopUpViewHolder) holder).popupText.setTextColor(ContextCompat.getColor(activity, R.color.relevance_selected));
                            ((QuickSortPopUpViewHolder) holder).directionText.setTextColor(ContextCompat.getColor(activity, R.color.relevance_selected));

                        }
                        if (sortValues.get(position).isSelected()) {

                            ((QuickSortPopUpViewHolder) holder).popupText.setSelected(true);
                            ((QuickSortPopUpViewHolder) holder).popupText.setTextColor(ContextCompat.getColor(activity, R.color.relevance_selected));
                            ((QuickSortPopUpViewHolder) holder).directionText.setTextColor(ContextCompat.getColor(activity, R.color.relevance_selected));
                        }

                        // Both price sort values show the same price label, and the direction text
                        // tells them apart as low-to-high or high-to-low. Every other row hides
                        // the direction view.
                        if (dspValue.equalsIgnoreCase(activity.getString(R.string.price_low_to_high)) || dspValue.equalsIgnoreCase(activity.getString(R.string.price_high_to_low))) {
                            (((QuickSortPopUpViewHolder) holder).popupText).setText(R.string.price);

                            (((QuickSortPopUpViewHolder) holder).directionText).setVisibility(View.VISIBLE);
                            if (sortValues.get(position).isSelected()) {
                                String text = dspValue.equalsIgnoreCase(activity.getString(R.string.price_low_to_high)) ? activity.getString(R.string.low_to_high) : activity.getString(R.string.high_to_low);
                                (((QuickSortPopUpViewHolder) holder).directionText).setText(text);
                            } else {
                                String text = dspValue.equalsIgnoreCase(activity.getString(R.string.price_low_to_high)) ? activity.getString(R.string.low_to_high) : activity.getString(R.string.high_to_low);
                                (((QuickSortPopUpViewHolder) holder).directionText).setText(text);
                            }
                        } else
                            (((QuickSortPopUpViewHolder) holder).directionText).setVisibility(View.GONE);

                        (((QuickSortPopUpViewHolder) holder).itemView).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // position is captured final at bind time, so the click acts on
                                // the value bound to this row.
                                SearchMainDataForFilter.Value sortValue = sortValues.get(position);
                                sortFilterMainLayout.setVisibility(View.GONE);
                                List<String> sortVales = new ArrayList<>();
                                sortVales.add(sortValue.getValueId());
                                // Putting with a new FilterKey of the same facet id and type
                                // replaces any earlier sort choice, provided FilterKey compares by
                                // those fields.
                                selectedFilters.put(new FilterActivity.FilterKey(sortFacet.getId(),
                                        sortFacet.getFilterType()), sortVales);

                                // Only keys equal to the sort facet id are copied into genFilters,
                                // so other selections in selectedFilters never reach the request
                                // here.
                                for (FilterActivity.FilterKey sortedFacetId : selectedFilters.keySet()){
                                    if (sortedFacetId.getKey().equals(sortFacet.getId())) {
                                        genFilters.put(sortedFacetId.getKey(), selectedFilters.get(sortedFacetId));
                                    }
                                }
                                Message msg = Message.obtain();
                                // The handler is expected to treat what 100 as a sort change and
                                // read the request from obj.
                                msg.what = 100;
                                msg.obj = searchRequest;
                                handler.sendMessage(msg);
                            }
                        });
                    }

                    @Override
                    public int getItemCount() {
                        return sortValues.size();
                    }
                };

                sortRecyclerView.setAdapter(adapater);


            }
        });

        // Closes the sort list first, then hands state to FilterActivity: the filter state as a
        // JSON extra keyed by SearchFilterState's class name, and the results data as JSON stored
        // on the application.
        filterButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortFilterMainLayout.setVisibility(View.GONE);
                Intent intent = new Intent(activity, FilterActivity.class);
                try {
                    // Facets are set to an empty set when null, so the JSON always carries a
                    // facets collection for the receiving side.
                    if(filterState!=null) {
                        if (filterState.getFacets() == null) {
                            filterState.setFacets(new HashSet<SearchMainDataForFilter.GenFacetsValue>());
                        }
                        intent.putExtra(SearchFilterState.class.getName(), new Gson().toJson(filterState, SearchFilterState.class));
                    }

                    // The results data goes through the application object rather than the intent;
                    // any serialisation failure is logged and swallowed.
                    ShoppersDelightApplication.setSearchResultsJson(new Gson().toJson(data, SearchResultsData.class));
                } catch (Exception ex) {
                    Log.e(SearchResultsActivity.class.getName(), "Error while sending FilterData to FilterActivity");
                    ex.printStackTrace();
                }
                // The activity is launched even when serialisation failed, and the result returns
                // through the FILTER_REQUEST_CODE request code.
                activity.startActivityForResult(intent, FilterActivity.FILTER_REQUEST_CODE);
            }
        });


        // Tapping the dimmed overlay only hides the sort panel; no sort change is sent.
        sortFilterOverlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortFilterMainLayout.setVisibility(View.GONE);
            }
        });


    }

}
