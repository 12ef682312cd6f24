/*
 * Shows the given store names as multiple-choice rows whose checked state follows the
 * preferred-store set in AppPreferences. Each bind reads the stored set to check or clear its row,
 * and each tap rewrites the whole set. The stored set, not the adapter, holds the selection.
 */
package com.sec.android.app.esd.profile;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.sec.android.app.esd.utils.AppPreferences;

import java.util.HashSet;
import java.util.List;

/**
 * One checkable row per store name; a tap adds the store to or removes it from the stored
 * preferred stores.
 */
public class PreferredStoreAdapter extends RecyclerView.Adapter<PreferredStoreAdapter.StoreViewHolder> {

    /**
     * Kept as passed in; the row count and the names follow this list, so any change to it needs a
     * notify call before it shows.
     */
    private final List<String> stores;

    public PreferredStoreAdapter(List<String> stores) {
        this.stores = stores;
    }

    @Override
    public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
        return new StoreViewHolder(row);
    }

    @Override
    public void onBindViewHolder(final StoreViewHolder holder, int position) {
        final String store = stores.get(position);
        holder.name.setText(store);
        // Read anew on every bind, so a recycled row never keeps the check mark of the store it
        // showed before.
        holder.name.setChecked(new AppPreferences().getPreferredStores().contains(store));
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPreferences preferences = new AppPreferences();
                // A copy, so the toggle works on a set of its own before it is stored back.
                HashSet<String> selected = new HashSet<String>(preferences.getPreferredStores());
                // Toggles the store: remove returns false when the store was absent, and then it
                // is added instead. From {A}, a tap on B gives {A, B} and a tap on A gives {}.
                if (!selected.remove(store)) {
                    selected.add(store);
                }
                preferences.setPreferredStores(selected);
                // The mark comes from the set just stored, so the row and the preference agree.
                holder.name.setChecked(selected.contains(store));
            }
        });
    }

    @Override
    public int getItemCount() {
        return stores.size();
    }

    static class StoreViewHolder extends RecyclerView.ViewHolder {
        final CheckedTextView name;

        StoreViewHolder(View itemView) {
            super(itemView);
            // The root view of the multiple-choice row layout is itself the CheckedTextView.
            name = (CheckedTextView) itemView;
        }
    }
}
