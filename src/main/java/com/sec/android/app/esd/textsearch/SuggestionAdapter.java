/*
 * Backs a dropdown of search suggestions. The filter keeps the items from the full list whose text
 * starts with the typed query, ignoring case, and copies them into the visible list. getView then
 * draws each visible item, colors the matched prefix and shows an optional heading. The filter
 * records the last query, which getView reads for the highlight, so rows are drawn against the
 * most recent filtering pass.
 */
package com.sec.android.app.esd.textsearch;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.samsungmall.R;
import com.sec.android.app.esd.utils.ErrorLogger;

import java.util.ArrayList;

public class SuggestionAdapter extends BaseAdapter implements Filterable {

	private ArrayList<SuggestionItem> allItems;
	/**
	 * Only publishResults changes this list: it is cleared and refilled in place, and getCount and
	 * getItem read it.
	 */
	private ArrayList<SuggestionItem> visibleItems = new ArrayList<SuggestionItem>();
	private Filter filter = new SuggestionFilter();
	private Context context;
	private TextSearchMainInterface.TextSearchListener listener;

	public SuggestionAdapter(Context context,
			ArrayList<SuggestionItem> allItems, TextSearchMainInterface.TextSearchListener listener) {
		this.context = context;
		this.allItems = allItems;
		this.listener = listener;
	}

	/**
	 * Replaces only the source list. The visible rows keep their old contents until the filter
	 * runs again.
	 */
	public void setAllItems(ArrayList<SuggestionItem> suggestions) {
		this.allItems = suggestions;
	}

	@Override
	public int getCount() {
		return visibleItems.size();
	}

	@Override
	public Object getItem(int index) {
		return visibleItems.get(index);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(context);

		ViewHolder holder = null;

		// Rows are recycled. A new row is inflated and its three text views are cached in a
		// ViewHolder tag; a reused row gets its holder back from that tag.
		if (convertView == null) {

			convertView = inflater.inflate(
					R.layout.textsearch_autosuggestion_row, parent, false);

			holder = new ViewHolder();

			holder.suggestionText = (TextView) convertView
					.findViewById(R.id.tvSuggestionText);
			holder.headingText = (TextView) convertView
					.findViewById(R.id.tvSuggestionHeadingText);
			holder.recentHeadingText = (TextView) convertView
			        .findViewById(R.id.tvRecentSearchHeadingText);
			
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (visibleItems == null || visibleItems.size() == 0)
			return convertView;

		if (visibleItems != null && position <= visibleItems.size()) {

			// Both headings are hidden first because a recycled row may still show one. When both
			// flags are set, the heading flag wins over the recent-heading flag.
			holder.headingText.setVisibility(View.GONE);
			holder.recentHeadingText.setVisibility(View.GONE);
			if (visibleItems.get(position).getHeading()) {
				holder.headingText.setVisibility(View.VISIBLE);
			} else if(visibleItems.get(position).getRecentHeading()) {
				holder.recentHeadingText.setVisibility(View.VISIBLE);
			}
			String suggestionText = visibleItems.get(position).getText();

			// Holds the text of the latest filtering pass, or an empty string when that pass had a
			// null constraint.
			String key = ((SuggestionFilter)filter).lastQuery;
            
            holder.suggestionText.setText(suggestionText, TextView.BufferType.SPANNABLE);
            // Highlight the typed prefix
            if (suggestionText.length() >= key.length()
            		&& key.length() > 0) {
            	try {
            		// Setting BufferType.SPANNABLE lets getText be cast to Spannable. For example,
            		// query "sam" on "Samsung" colors characters 0 to 3, keeping the item's own
            		// case "Sam".
            		Spannable styledText = (Spannable) holder.suggestionText
            				.getText();

            		styledText
            		.setSpan(
            				new ForegroundColorSpan(
            						ContextCompat
            						.getColor(context,
            								R.color.menu_selector)),
            								0,
            								key.length(),
            								Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            	} catch (Exception e) {
            		Log.d("SearchSuggestionAdapter", "Runtime excep. to track "
            				+ e.getMessage());
            		ErrorLogger.logException(e);
            	}
            }

			// Stores the plain suggestion text on the row under the text view's id, beside the
			// holder tag, so it can be read back from the view.
			convertView.setTag(R.id.tvSuggestionText, suggestionText);
		}
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	/**
	 * Filter runs performFiltering on a worker thread and publishResults on the UI thread, so
	 * lastQuery is written off the UI thread.
	 */
	private class SuggestionFilter extends Filter {
		private String lastQuery;
		
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			Filter.FilterResults results = null;

			// Nothing to filter on: publish empty results
			if (constraint == null) {
				lastQuery = "";
				results = new Filter.FilterResults();
			} else {

				ArrayList<SuggestionItem> valuesList = new ArrayList<SuggestionItem>();

				lastQuery = constraint.toString();

				if (allItems != null) {
					for (int index = 0; index < allItems.size(); index++) {
						String compareValue = allItems.get(index).getText()
								.toLowerCase();
						// Matching is a case-insensitive prefix test. For example, "GAL" matches
						// "galaxy s" but not "new galaxy", and duplicate items are all kept.
						if (compareValue.startsWith(constraint.toString()
								.toLowerCase())) {
							valuesList.add(allItems.get(index));
						}
					}
				}

				results = new Filter.FilterResults();

				results.values = valuesList;
				results.count = valuesList.size();

			}

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {

			// The list is cleared even when results.values is null, which happens for a null
			// constraint, so the dropdown empties.
			visibleItems.clear();

			ArrayList<SuggestionItem> suggestionList = (ArrayList<SuggestionItem>) results.values;

			if (suggestionList != null) {
				visibleItems.addAll(suggestionList);
			}

			// A positive count reports changed data. A zero count invalidates the list so the
			// dropdown can drop its content.
			if (results.count > 0) {
				SuggestionAdapter.this.notifyDataSetChanged();
			} else {
				SuggestionAdapter.this.notifyDataSetInvalidated();
			}
		}
	}

	private static class ViewHolder {

		private TextView suggestionText;
		private TextView headingText;
		private TextView recentHeadingText;
	}

}
