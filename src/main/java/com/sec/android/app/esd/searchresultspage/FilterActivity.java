/*
 * Drives a filter screen for search results: a left-hand RecyclerView lists the available facets,
 * and clicking a row builds that facet's editor (price range, checkboxes or radio buttons) in the
 * right-hand panel through SearchResultsFilterPanel. Chosen values live in selectedFilters, keyed
 * by facet id, and the facets that carry them live in selectedFacets. applyFilterResult rebuilds a
 * TextSearchRequest from every stored selection and serialises it with Gson. It either returns the
 * result and closes, or sends a local broadcast and waits for a reply broadcast that calls
 * populateFilters to refresh the lists.
 */
package com.sec.android.app.esd.searchresultspage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.samsungmall.R;
import com.sec.android.app.esd.errors.CameraConfig.FilterMode;
import com.sec.android.app.esd.textsearch.DialogHelper;
import com.sec.android.app.esd.textsearch.SearchMainDataForFilter;
import com.sec.android.app.esd.textsearch.SearchMainDataForFilter.GenFacetsValue;
import com.sec.android.app.esd.textsearch.TextSearchRequest;
import com.sec.android.app.esd.utils.AnalyticsLogger;
import com.sec.android.app.esd.utils.LoadingDialog;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;
import com.sec.android.app.esd.utils.ShopperDelightUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FilterActivity extends AppCompatActivity
{

    /**
     * Adapter for the left-hand facet list; it also owns the click logic that fills the right-hand
     * panel and the step that turns panel output into a request, so both share currentValues and
     * the activity's selection state.
     */
    class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterItemHolder>
    {
        /**
         * Values shown in the right-hand panel for the facet last clicked; applyFilterResult
         * indexes this list with the panel's output, so its order must stay exactly as it was when
         * the panel was built.
         */
        private ArrayList<SearchMainDataForFilter.Value> currentValues;
        private List<SearchMainDataForFilter.GenFacetsValue> facets = null;

        public FilterAdapter(List<SearchMainDataForFilter.GenFacetsValue> facets)
        {
            this.facets = facets;
        }

        /**
         * Swaps in the list rebuilt by populateFilters and redraws every row, so counts and
         * highlights reflect the refreshed selections.
         */
        public void updateFacets(List<SearchMainDataForFilter.GenFacetsValue> facets)
        {
            this.facets = facets;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public FilterItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull FilterItemHolder holder, int position)
        {
            bindItemHolder(holder, position);
        }

        @NonNull
        public FilterItemHolder createItemHolder(@NonNull ViewGroup parent, int viewType)
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_eachrow_leftview, parent, false);
            FilterItemHolder holder = new FilterItemHolder(v);
            return holder;
        }

        /**
         * Draws one facet row: hidden for sort facets, otherwise a capitalised title, an optional
         * count of active values, and a white or grey background depending on whether it is the
         * row currently shown in the panel.
         */
        public void bindItemHolder(@NonNull FilterItemHolder holder, final int position)
        {
            final SearchMainDataForFilter.GenFacetsValue facet = facets.get(position);
            // Sort facets stay in the list but are collapsed to zero size, so adapter positions
            // still match indices in facets.
            if (facet.getMode().equalsIgnoreCase(FilterMode.SORT.toString()))
            {
                holder.setRowVisible(false);
            } else
            {
                holder.setRowVisible(true);

                // FilterKey compares by id only, so this finds the selection whether it was stored
                // under the standard or the dynamic type.
                List<String> activeValues = selectedFilters.get(new FilterKey(facet.getId(), facet.getFilterType()));
                holder.itemView.setSelected(activeValues != null && activeValues.size() > 0);
                if (holder.itemView.isSelected() && activeValues != null && activeValues.size() > 0)
                {
                    // Upper-cases only the first character of the trimmed name, e.g. " brand "
                    // becomes "Brand"; the trimmed display name must be non-empty, or substring(0,
                    // 1) throws.
                    String name = facet.getDspName().trim().substring(0, 1).toUpperCase() + facet.getDspName().trim().substring(1);
                    holder.titleView.setText(name);
                    holder.countView.setVisibility(View.VISIBLE);
                    // A range selection counts as one active filter whether it holds one bound or
                    // two, so the badge shows "1" rather than the list size.
                    if (facet.getMode().equalsIgnoreCase(FilterMode.RANGE.toString()))
                    {
                        holder.countView.setText("1");
                    } else
                    {
                        holder.countView.setText(activeValues.size() + "");
                    }
                } else
                {
                    holder.countView.setVisibility(View.GONE);
                    String name = facet.getDspName().trim().substring(0, 1).toUpperCase() + facet.getDspName().trim().substring(1);
                    holder.titleView.setText(name);
                }

                // selectedPosition marks the facet currently open in the panel; it is painted
                // white and the rest light grey.
                if (selectedPosition == position)
                {
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(FilterActivity.this, R.color.white));
                } else
                {
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(FilterActivity.this, R.color.light_grey));
                }

                // Keeps a reference to this adapter for the dialog callback below, where "this"
                // would mean the listener.
                final FilterAdapter adapter = this;
                holder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        final String tag = (String) subView.getTag(R.id.filter_sub_view);
                        if (tag == null || tag != facet.getMode())
                        {
                            // If the open panel has unapplied changes, they are applied first and
                            // sent off via broadcast; the reply broadcast repopulates the screen
                            // and the posted click in populateFilters then opens the new row.
                            if (filterPanel != null && filterPanel.isApplyEnabled())
                            {
                                filterPanel.applyFilterSelection(subView, new DialogHelper.AlertDialogListener()
                                {
                                    @Override
                                    public void calledOnAlertDialogResponse(Message obj)
                                    {
                                        // selectedPosition is changed only after
                                        // applyFilterResult, because that method reads the facet
                                        // at selectedPosition and must still see the facet whose
                                        // panel produced the result.
                                        adapter.applyFilterResult(obj, false);
                                        selectedPosition = position;
                                    }
                                });
                            } else
                            {
                                // With nothing pending, the clicked row becomes the open one: rows
                                // are redrawn for the new highlight and apply is disabled until
                                // the new panel reports a change.
                                selectedPosition = position;
                                notifyDataSetChanged();
                                applyButton.setEnabled(false);
                                // The panel is tagged with the facet mode; applyFilterResult later
                                // reads this tag to decide how to decode the panel's result.
                                subView.setTag(R.id.filter_sub_view, facet.getMode());
                                ArrayList<String> dspFacets = new ArrayList<>();
                                if (facet.getMode().equalsIgnoreCase(FilterMode.RANGE.toString()))
                                {
                                    String switchFacetMinRange = "";
                                    String switchFacetMaxRange = "";

                                    // Defaults to the facet's full range, taken from its first and
                                    // second values; a range facet must carry at least two values.
                                    String currentMin = facet.getValues().get(0).getDspValue();
                                    String currentMax = facet.getValues().get(1).getDspValue();

                                    // When a range is already selected, the stored bounds replace
                                    // the defaults, and the full range is taken from the copy of
                                    // the facet kept in selectedFacets.
                                    if (selectedFilters.containsKey(new FilterKey(facet.getId(), facet.getFilterType())))
                                    {
                                        if (!selectedFacets.contains(facet))
                                        {
                                            selectedFacets.add(facet);

                                        }

                                        for (Iterator<SearchMainDataForFilter.GenFacetsValue> iterator = selectedFacets.iterator(); iterator.hasNext(); )
                                        {
                                            SearchMainDataForFilter.GenFacetsValue selectedFacet = iterator.next();

                                            if (selectedFacet.getId().equals(facet.getId()))
                                            {
                                                currentValues = (ArrayList<SearchMainDataForFilter.Value>) selectedFacet.getValues();

                                                List<String> selectedValues = selectedFilters.get(new FilterKey(facet.getId(), facet.getFilterType()));
                                                // Stored bounds are [min] or [min, max]; e.g.
                                                // ["100", "500"] gives min "100" and max "500",
                                                // while ["100"] leaves max empty.
                                                currentMin = selectedValues.get(0);
                                                if (selectedValues.size() > 1)
                                                {
                                                    currentMax = selectedValues.get(1);
                                                } else
                                                {
                                                    currentMax = "";
                                                }

                                                switchFacetMinRange = currentValues.get(0).getDspValue();
                                                switchFacetMaxRange = currentValues.get(1).getDspValue();
                                                break;
                                            }
                                        }
                                    }
                                    // Passes the current bounds, the full range (empty strings
                                    // when nothing was selected) and the panel to fill.
                                    filterPanel.setupPriceFilter(currentMin, currentMax, switchFacetMinRange, switchFacetMaxRange, null, subView);

                                } else
                                {
                                    // For checkbox and radio facets, the panel starts from the
                                    // values in the fresh search results.
                                    currentValues = (ArrayList<SearchMainDataForFilter.Value>) facet.getValues();

                                    if (selectedFilters.containsKey(new FilterKey(facet.getId(), facet.getFilterType())))
                                    {
                                        if (!selectedFacets.contains(facet))
                                        {
                                            selectedFacets.add(facet);

                                        }

                                        for (Iterator<SearchMainDataForFilter.GenFacetsValue> iterator = selectedFacets.iterator(); iterator.hasNext(); )
                                        {
                                            SearchMainDataForFilter.GenFacetsValue selectedFacet = iterator.next();
                                            if (selectedFacet.getId().equals(facet.getId()))
                                            {
                                                // For an already-filtered facet, the stored copy of
                                                // its values is used instead, and its selection
                                                // marks are rebuilt from selectedFilters.
                                                currentValues = (ArrayList<SearchMainDataForFilter.Value>) selectedFacet.getValues();

                                                for (Iterator<SearchMainDataForFilter.Value> it = currentValues.iterator(); it.hasNext(); )
                                                {
                                                    SearchMainDataForFilter.Value currentValuesItem = it.next();
                                                    // All marks are cleared first, so only the ids still
                                                    // present in selectedFilters end up checked.
                                                    currentValuesItem.setSelected(false);
                                                }

                                                List<String> selectedValues = selectedFilters.get(new FilterKey(facet.getId(), facet.getFilterType()));
                                                for (Iterator<String> it = selectedValues.iterator(); it.hasNext(); )
                                                {
                                                    SearchMainDataForFilter.Value currentValuesItem = new SearchMainDataForFilter.Value();
                                                    String currentValueItemId = it.next();
                                                    currentValuesItem.setValueId(currentValueItemId);

                                                    // The probe Value carries only the id, so this match
                                                    // depends on Value.equals comparing value ids; ids
                                                    // absent from the list are skipped.
                                                    if (currentValues.contains(currentValuesItem))
                                                    {
                                                        currentValues.get(currentValues.indexOf(currentValuesItem)).setSelected(true);
                                                    }
                                                }
                                                break;
                                            }
                                        }
                                    }


                                    for (Iterator<SearchMainDataForFilter.Value> iterator = currentValues.iterator(); iterator.hasNext(); )
                                    {
                                        SearchMainDataForFilter.Value val = iterator.next();
                                        dspFacets.add(val.getDspValue());
                                    }
                                    if (facet.getMode().equalsIgnoreCase(FilterMode.MULTI.toString()))
                                    {
                                        // An empty value list shows a toast and leaves the panel
                                        // as it was, while the row stays highlighted and the tag
                                        // now carries the new mode.
                                        if (currentValues == null || currentValues.size() == 0)
                                        {
                                            ShopperDelightUtility.showToast(getString(R.string.no_datafilter), Toast.LENGTH_SHORT);
                                        } else
                                        {
                                            {
                                                // Move the "other" entry to the end of the list
                                                SearchMainDataForFilter.Value other = null;
                                                // Only the first display value containing "other"
                                                // (trimmed, case-insensitive) is moved; e.g.
                                                // ["Others", "Red", "Blue"] becomes ["Red", "Blue",
                                                // "Others"].
                                                for (Iterator<SearchMainDataForFilter.Value> iterator1 = currentValues.iterator(); iterator1.hasNext(); )
                                                {
                                                    other = iterator1.next();
                                                    if (other != null && other.getDspValue() != null && other.getDspValue().trim().toLowerCase().contains("other"))
                                                    {
                                                        break;
                                                    }
                                                    other = null;
                                                }

                                                if (other != null)
                                                {
                                                    currentValues.remove(other);
                                                    currentValues.add(other);
                                                }


                                            }
                                            // The panel is built from the reordered list, so the
                                            // checkbox order it reports back matches currentValues
                                            // index for index.
                                            filterPanel.populateCheckBoxFilter(currentValues, facet.getDsp_modifiers(), null, subView);
                                        }

                                    } else if (facet.getMode().equalsIgnoreCase(FilterMode.SINGLE.toString()))
                                    {
                                        if (currentValues == null || currentValues.size() == 0)
                                        {
                                            ShopperDelightUtility.showToast(getString(R.string.no_datafilter), Toast.LENGTH_SHORT);
                                        } else
                                        {
                                            // Radio facets show the values in their given order,
                                            // and the panel reports back the chosen index into
                                            // currentValues.
                                            filterPanel.populateRadioFilter(currentValues, facet.getDsp_modifiers(), null, subView);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount()
        {
            return facets.size();
        }

        public class FilterItemHolder extends RecyclerView.ViewHolder
        {

            protected TextView titleView;
            protected TextView countView;

            public FilterItemHolder(View itemView)
            {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.filter_eachrow_filtertv);
                countView = (TextView) itemView.findViewById(R.id.filter_eachrow_filtertv_selected);
            }

            /**
             * Collapses or restores a row by editing its layout params, because a GONE item in a
             * RecyclerView can still keep its size and margins.
             */
            public void setRowVisible(boolean visible)
            {
                RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                if (visible)
                {
                    param.height = itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.m_49);
                    param.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    itemView.setVisibility(View.VISIBLE);
                } else
                {
                    itemView.setVisibility(View.GONE);
                    param.height = 0;
                    param.width = 0;
                    param.leftMargin = 0;
                    param.rightMargin = 0;
                }
                itemView.setLayoutParams(param);
            }
        }

        /**
         * Turns the panel's result message into a stored selection and a fresh request holding
         * every selection, then either finishes with it (closeScreen) or broadcasts it and shows
         * the loading dialog.
         */
        public void applyFilterResult(Message obj, boolean closeScreen)
        {
            TextSearchRequest request = null;
            String key;
            HashMap<String, String> dspFacets = new HashMap<>();
            List<String> ids = new ArrayList<>();
            // The facet is taken at selectedPosition and the mode from the panel tag, so both must
            // still describe the panel that produced obj.
            SearchMainDataForFilter.GenFacetsValue facet = facets.get(selectedPosition);
            String mode = (String) subView.getTag(R.id.filter_sub_view);

            if (mode.equalsIgnoreCase(FilterMode.RANGE.toString()))
            {
                // For a range, obj.obj holds [min, max] strings; a null max is not stored, so the
                // selection holds just [min].
                ArrayList<String> setupVal = ((ArrayList<String>) (obj.obj));
                request = ShopperDelightUtility.newTextSearchRequest();
                AnalyticsLogger.logEvent((ShoppersDelightApplication) ShoppersDelightApplication.getInstance(),
                        "TEXT_SEARCH_SCREEN",
                        "SEARCH",
                        "FILTER_EVENT",
                        "Price",
                        -1L);

                // selectedFacets is a set, so re-adding a facet that is already present does not
                // duplicate it, as far as GenFacetsValue equality allows.
                selectedFacets.add(facet);

                // Update selected value
                List<String> selectedFacetValues = new ArrayList<>();
                selectedFacetValues.add(setupVal.get(0));
                if (setupVal.get(1) != null)
                {
                    selectedFacetValues.add(setupVal.get(1));
                }
                selectedFilters.put(new FilterKey(facet.getId(), facet.getFilterType()), selectedFacetValues);

                //Update request with new values.
                HashMap<String, Object> genfilter = request.getGen_filters();
                HashMap<String, Object> cateFilters = request.getCat_filters();

                // Every stored selection, not just this one, is copied into the new request, with
                // standard keys going to gen_filters and dynamic keys to cat_filters.
                for (Iterator<FilterKey> it = selectedFilters.keySet().iterator(); it.hasNext(); )
                {
                    FilterKey currentKey = it.next();
                    if (currentKey.getFilterType().equalsIgnoreCase(standardFilterType))
                        genfilter.put(currentKey.getKey(), selectedFilters.get(currentKey));
                    else if (currentKey.getFilterType().equalsIgnoreCase(dynamicFilterType))
                        cateFilters.put(currentKey.getKey(), selectedFilters.get(currentKey));
                }

                //Log event
                if (AnalyticsLogger.isEnabled())
                {
                    // Logged as "min,max", e.g. "100,500", and separately as "100 to 500".
                    dspFacets.put("PRICE", setupVal.get(0) + "," + setupVal.get(1));
                    AnalyticsLogger.logEvent("FILTER_EVENT", dspFacets);
                }
                AnalyticsLogger.logEvent(ShoppersDelightApplication.getInstance(), "TEXT_SEARCH_SCREEN", "SEARCH", "PRICE", setupVal.get(0) + " to " + setupVal.get(1), -1L);

            } else if (mode.equalsIgnoreCase(FilterMode.MULTI.toString()))
            {
                // For checkboxes, obj.obj is a Boolean per entry of currentValues, in the same
                // order.
                ArrayList<Boolean> setupVal = (ArrayList<Boolean>) (obj.obj);
                ids.clear();
                dspFacets.clear();
                key = new String();

                // A null or empty flag list returns at once, so nothing is stored, sent or closed.
                if (setupVal == null || setupVal.size() == 0)
                    return;
                else
                {
                    // Collects the ids of checked values and joins their display names for
                    // logging, e.g. checked "Red" and "Blue" give "Red,Blue".
                    for (int i = 0; i < currentValues.size(); ++i)
                    {
                        if (setupVal.get(i))
                        {
                            SearchMainDataForFilter.Value filterval = currentValues.get(i);
                            ids.add(filterval.getValueId());
                            if (key.length() > 0)
                                key = key + "," + filterval.getDspValue();
                            else
                                key = filterval.getDspValue();
                        }
                    }
                }
                if (AnalyticsLogger.isEnabled())
                {
                    dspFacets.put(facet.getDspName(), key);
                    AnalyticsLogger.logEvent("FILTER_EVENT", dspFacets);
                }
                selectedFacets.add(facet);
                selectedFilters.put(new FilterKey(facet.getId(), facet.getFilterType()), ids);
                AnalyticsLogger.logEvent((ShoppersDelightApplication) ShoppersDelightApplication.getInstance(), "TEXT_SEARCH_SCREEN", "SEARCH", "FILTER_EVENT", facet.getDspName(), -1L);

                // Unchecking every value removes the facet's selection, while the facet itself
                // remains in selectedFacets.
                if (ids.size() == 0)
                    selectedFilters.remove(new FilterKey(facet.getId(), facet.getFilterType()));

                request = ShopperDelightUtility.newTextSearchRequest();
                HashMap<String, Object> genfilter = request.getGen_filters();
                HashMap<String, Object> cateFilters = request.getCat_filters();

                for (Iterator<FilterKey> it = selectedFilters.keySet().iterator(); it.hasNext(); )
                {
                    FilterKey currentKey = it.next();
                    if (currentKey.getFilterType().equalsIgnoreCase(standardFilterType))
                        genfilter.put(currentKey.getKey(), selectedFilters.get(currentKey));
                    else if (currentKey.getFilterType().equalsIgnoreCase(dynamicFilterType))
                        cateFilters.put(currentKey.getKey(), selectedFilters.get(currentKey));
                }

            } else if (mode.equalsIgnoreCase(FilterMode.SINGLE.toString()))
            {
                // For radio buttons, obj.obj is the chosen index into currentValues, with a
                // negative value meaning nothing was chosen.
                int radioSelect = (Integer) (obj.obj);
                if (radioSelect < 0)
                {
                    ShopperDelightUtility.showToast(getString(R.string.no_datafilter), Toast.LENGTH_SHORT);
                    return;
                } else
                {
                    ids.clear();
                    // A radio facet holds exactly one id, and it replaces any earlier choice for
                    // the same facet.
                    SearchMainDataForFilter.Value filterval = currentValues.get(radioSelect);
                    ids.add(filterval.getValueId());

                    selectedFacets.add(facet);
                    selectedFilters.put(new FilterKey(facet.getId(), facet.getFilterType()), ids);

                    // Update request with currently selected filters
                    request = ShopperDelightUtility.newTextSearchRequest();
                    HashMap<String, Object> genfilter = request.getGen_filters();
                    HashMap<String, Object> cateFilters = request.getCat_filters();

                    for (Iterator<FilterKey> it = selectedFilters.keySet().iterator(); it.hasNext(); )
                    {
                        FilterKey currentKey = it.next();
                        if (currentKey.getFilterType().equalsIgnoreCase(standardFilterType))
                            genfilter.put(currentKey.getKey(), selectedFilters.get(currentKey));
                        else if (currentKey.getFilterType().equalsIgnoreCase(dynamicFilterType))
                            cateFilters.put(currentKey.getKey(), selectedFilters.get(currentKey));
                    }
                }
            }

            // Pass selected filters and selected facets to SRP via SearchFilterState object
            SearchFilterState obj1 = new SearchFilterState();
            // The request is still null if the tag holds none of the three modes handled above.
            obj1.setRequest(request);
            obj1.setFacets(selectedFacets);

            Intent intent = new Intent();


            // The state travels as JSON under the SearchFilterState class name, the same extra
            // that populateFilters reads back.
            intent.putExtra(SearchFilterState.class.getName(), new Gson().toJson(obj1, SearchFilterState.class));

            // The apply button passes true and returns the result to the caller; switching rows
            // passes false and keeps the screen open, waiting for the refresh broadcast.
            if (closeScreen)
            {
                setResult(RESULT_OK, intent);
                finish();
            } else
            {

                // The loading dialog stays up until the FilterScreen broadcast arrives and
                // hideLoading runs.
                showLoading();
                intent.setAction("com.samsungmall.filterApplied.SRP");
                LocalBroadcastManager.getInstance(FilterActivity.this).sendBroadcast(intent);
            }
        }
    }

    public static int FILTER_REQUEST_CODE = 100;

    private RecyclerView recyclerView;
    private FilterAdapter adapter;
    private BroadcastReceiver filterReceiver;
    private LinearLayout subView;
    /**
     * Parsed from JSON held by the application and kept here, because that JSON is cleared once
     * read and later refreshes reuse this copy.
     */
    private SearchResultsData searchResults = null;
    private List<GenFacetsValue> facets = null;
    /**
     * Selected value ids per facet, or the [min] or [min, max] bounds for a range facet.
     */
    private Hashtable<FilterKey, List<String>> selectedFilters = null;
    /**
     * Facets that have selections; they are sent back with the request so they can be restored
     * even when new results no longer list them.
     */
    private HashSet<GenFacetsValue> selectedFacets = null;
    private LoadingDialog loadingDialog;
    /**
     * Type tags that decide whether a selection goes to gen_filters or cat_filters of the request.
     */
    private final String standardFilterType = "standard";
    private final String dynamicFilterType = "dynamic";
    private Button applyButton;
    /**
     * Recreated on every populateFilters call, so listeners must read this field at click time
     * rather than keep an old panel.
     */
    private SearchResultsFilterPanel filterPanel = null;
    /**
     * Index into facets of the row open in the panel; position 0 is opened automatically on the
     * first load.
     */
    private int selectedPosition = 0;

    /**
     * Fills the screen from the launching intent, then listens for the refresh broadcast that
     * follows an in-screen apply.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_screen);
        recyclerView = (RecyclerView) findViewById(R.id.filter_main_recycler_view);
        populateFilters(getIntent());

        IntentFilter filter = new IntentFilter("com.samsungmall.filterApplied.FilterScreen");
        filterReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                try
                {
                    hideLoading();
                    populateFilters(intent);
                } catch (Exception e)
                {
                    Log.e(FilterActivity.class.getName(), "Error while reciving FilterData in mFilterReceiver");
                    e.printStackTrace();
                }
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(filterReceiver, filter);
    }

    /**
     * At most one loading dialog exists: a non-null loadingDialog means one is already showing.
     */
    void showLoading()
    {
        if (!isFinishing() && loadingDialog == null)
        {
            loadingDialog = new LoadingDialog(this); // show loading view
            loadingDialog.show(getString(R.string.searching_loading), false);
        }
    }

    /**
     * Clearing the field afterwards lets the next showLoading open a new dialog.
     */
    void hideLoading()
    {
        if (!isFinishing() && loadingDialog != null)
        {
            loadingDialog.dismiss(); // hide loading view
            loadingDialog = null;
        }
    }

    /**
     * Rebuilds the facet list and the selection state from the latest results and the
     * SearchFilterState carried by intent; safe to call again on each refresh, with one-time view
     * wiring guarded by subView.
     */
    void populateFilters(Intent intent)
    {

        // The shared JSON is consumed here, so a later call without new JSON reuses the earlier
        // parsed searchResults.
        if (ShoppersDelightApplication.getSearchResultsJson() != null)
        {
            searchResults = new Gson().fromJson(ShoppersDelightApplication.getSearchResultsJson(), SearchResultsData.class);
            ShoppersDelightApplication.setSearchResultsJson(null);
        }

        // With no results ever parsed, the screen stays empty and no listeners are set.
        if (searchResults == null)
            return;


        // Copies the list so that appending dynamic and restored facets does not change the parsed
        // results.
        facets = new ArrayList<>(searchResults.getFilterData().getGenFacetsValues());
        String message = intent.getStringExtra(SearchFilterState.class.getName());

        if (message != null)
        {
            SearchFilterState o = new Gson().fromJson(message, SearchFilterState.class);

            TextSearchRequest request = o.getRequest();
            HashMap<String, Object> genFilters = request.getGen_filters();
            HashMap<String, Object> catFilters = request.getCat_filters();

            // Selections are rebuilt from the request's two maps; their entries are cast to
            // List<String>, so each value must be a JSON array of strings.
            selectedFilters = new Hashtable<>();
            for (Map.Entry<String, Object> entry : genFilters.entrySet())
            {
                String key = entry.getKey();
                List<String> values = (List<String>) entry.getValue();
                FilterKey currentKey = new FilterKey(key, standardFilterType);
                selectedFilters.put(currentKey, values);
            }
            for (Map.Entry<String, Object> entry : catFilters.entrySet())
            {
                String key = entry.getKey();
                List<String> values = (List<String>) entry.getValue();
                FilterKey currentKey = new FilterKey(key, dynamicFilterType);
                selectedFilters.put(currentKey, values);
            }

            selectedFacets = new HashSet<>(o.getFacets());
        } else
        {
            selectedFilters = new Hashtable<>();
            selectedFacets = new HashSet<>();
        }

        filterPanel = new SearchResultsFilterPanel();

        applyButton = (Button) findViewById(R.id.filter_apply_btn);
        // Apply starts disabled and dimmed on each rebuild; the panel is given the button so it
        // can enable it when the user changes something.
        applyButton.setAlpha(0.5f);
        filterPanel.setApplyButton(applyButton);
        applyButton.setEnabled(false); // disable apply button


        // Standard facets come first and dynamic facets follow, each tagged with its type for
        // later routing.
        for (GenFacetsValue facet : facets)
        {
            facet.setFilterType(standardFilterType);
        }

        if (searchResults.getFilterData().getCatFacetsValues() != null)
        {
            for (GenFacetsValue facet : searchResults.getFilterData().getCatFacetsValues())
            {
                facet.setFilterType(dynamicFilterType);
                facets.add(facet);
            }
        }


        // Facets selected earlier but missing from the new results are appended, so their
        // selections stay visible and editable.
        if (facets != null && !facets.containsAll(selectedFacets))
        {
            for (GenFacetsValue facet : selectedFacets)
            {
                if (!facets.contains(facet))
                    facets.add(facet);
            }
        }


        // The adapter and layout manager are created once; later calls only hand over the new
        // list.
        if (adapter == null)
        {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new FilterAdapter(facets);
            recyclerView.setAdapter(adapter);
        } else
        {
            adapter.updateFacets(facets);
        }

        // subView is null only on the first successful call, so dividers and button listeners are
        // attached once.
        if (subView == null)
        {
            subView = (LinearLayout) findViewById(R.id.filter_sub_view);
            DividerItemDecoration itemDecorator = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
            itemDecorator.setDrawable(getDrawable(R.drawable.filter_screen_left_divider));
            recyclerView.addItemDecoration(itemDecorator);
            findViewById(R.id.filter_close_btn).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });

            applyButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Reads the filterPanel field at click time, so the panel built by the latest
                    // refresh is the one applied.
                    if (filterPanel != null)
                    {
                        filterPanel.applyFilterSelection(subView, new DialogHelper.AlertDialogListener()
                        {
                            @Override
                            public void calledOnAlertDialogResponse(Message msg)
                            {
                                adapter.applyFilterResult(msg, true);
                            }
                        });

                    }
                }
            });


            findViewById(R.id.filter_reset).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    new DialogHelper(FilterActivity.this).showConfirmDialog(getString(R.string.clear_filters),
                            getString(R.string.filters_clear_all),
                            getString(R.string.cancel),
                            getString(R.string.clear),
                            new DialogHelper.AlertDialogListener()
                            {

                                @Override
                                public void calledOnAlertDialogResponse(Message obj)
                                {
                                    // Filters are cleared only when the dialog reports a what of
                                    // -1; any other response leaves them as they are.
                                    if (obj.what == -1)
                                    {
                                        resetFilters();
                                    }
                                }
                            });
                }
            });
        }


        // Posted so the click runs after the list has laid out its rows; it reopens the panel for
        // selectedPosition, and if that row is not on screen nothing happens.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                View v = recyclerView.getLayoutManager().findViewByPosition(selectedPosition);
                if (v != null)
                {
                    v.performClick();
                }
            }
        }, 0);
    }

    /**
     * Drops every selection and returns a fresh request with an empty facet set as RESULT_OK, so
     * the caller receives cleared filters and the screen closes.
     */
    public void resetFilters()
    {
        selectedFilters.clear();
        selectedFacets.clear();
        SearchFilterState obj = new SearchFilterState();
        obj.setRequest(ShopperDelightUtility.newTextSearchRequest());
        obj.setFacets(selectedFacets);

        Intent intent = new Intent();
        intent.putExtra(SearchFilterState.class.getName(), new Gson().toJson(obj, SearchFilterState.class));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy()
    {
        // Unregisters the receiver registered in onCreate, so refresh broadcasts stop reaching a
        // destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(filterReceiver);
        super.onDestroy();
    }

    /**
     * Map key for selectedFilters that carries the facet id and its standard or dynamic type.
     */
    public static class FilterKey
    {
        String key;
        String filterType;

        public FilterKey(String key, String filterType)
        {
            this.key = key;
            this.filterType = filterType;
        }

        public String getKey()
        {
            return key;
        }

        public String getFilterType()
        {
            return filterType;
        }

        /**
         * Only the key is compared, so FilterKey("brand", "standard") equals FilterKey("brand",
         * "dynamic"); a null key equals nothing, not even another null key. Because Hashtable.put
         * keeps the existing key object, the type stored first stays attached to that id.
         */
        @Override
        public boolean equals(Object obj)
        {
            boolean equals = false;
            if (obj != null && this.getClass() == obj.getClass())
            {
                FilterKey other = (FilterKey) obj;
                equals = this.getKey() != null && other.getKey() != null && this.getKey().equals(other.getKey());
            }
            return equals;
        }

        /**
         * Hashes the key alone, consistent with equals ignoring filterType.
         */
        @Override
        public int hashCode()
        {
            return Objects.hash(key);
        }
    }
}
