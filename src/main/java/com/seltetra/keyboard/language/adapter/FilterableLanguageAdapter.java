/*
 * Backs a filterable list of suggestion strings by holding a full list and a currently shown
 * subset. Filtering goes through Android's Filter pipeline: performFiltering collects the entries
 * of allItems that start with the typed prefix and stores that prefix in KeyboardSettings, then
 * publishResults swaps in the matches and refreshes the list. Tapping a row commits its string
 * through KeyboardService. An empty result makes the keyboard service show its candidate view.
 */
package com.seltetra.keyboard.language.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltetra.keyboard.language.gujaratikeyboard.KeyboardService;
import com.seltetra.keyboard.language.gujaratikeyboard.KeyboardSettings;
import com.seltetra.keyboard.language.gujaratikeyboard.R;

import java.util.ArrayList;
import java.util.Locale;

public class FilterableLanguageAdapter extends BaseAdapter implements Filterable {

	/**
	 * Full unfiltered list. Filtering always reads from this list, so a shorter prefix typed later
	 * can bring back entries that an earlier prefix left out.
	 */
	ArrayList<String> allItems = new ArrayList<>();
	private ArrayList<String> shownItems = new ArrayList<String>();
	private LayoutInflater inflater;
	public SuggestionFilter filter;

	public FilterableLanguageAdapter(Context context, ArrayList<String> arrayList) {

		allItems = arrayList;
		// Both fields start as the same list object, so every entry is shown until the first
		// filter result arrives.
		shownItems = arrayList;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		filter = new SuggestionFilter();
	}

	@Override
	public String getItem(int position) {
		return shownItems.get(position);
	}

	@Override
	public int getCount() {
		return shownItems.size();
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ItemViewHolder holder;
		if (convertView == null) {
			holder = new ItemViewHolder();
			convertView = inflater.inflate(R.layout.templatestring_item_green, null);
			holder.label = (TextView) convertView.findViewById(R.id.textView1);
			holder.container = (LinearLayout) convertView.findViewById(R.id.llItem);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		// Positions index shownItems, the filtered list, not allItems.
		holder.label.setText(shownItems.get(position));
		holder.container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The position is captured when the row is bound, and getItem resolves it against
				// shownItems when the row is clicked.
				KeyboardService.commitSuggestion(getItem(position));
			}
		});

		return convertView;
	}

	private class SuggestionFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Matching ignores case because both sides are lowercased with Locale.US. For example,
			// the constraint " Ab" becomes "ab" after one leading space is dropped, and it matches
			// "Abc" but not "xab".
			String filterString = constraint.toString().toLowerCase(Locale.US);
			if (filterString.startsWith(" ")) {
				filterString = filterString.substring(1, filterString.length());
			}
			// Android's Filter runs performFiltering on a worker thread, so this write to shared
			// settings happens off the UI thread.
			KeyboardSettings.typedWord = filterString;
			FilterResults results = new FilterResults();

			ArrayList<String> list = allItems;
			int count = list.size();

			final ArrayList<String> matches = new ArrayList<String>(count);

			String filterableString;

			for (int i = 0; i < count; i++) {
				filterableString = list.get(i);
				if (filterableString.toLowerCase(Locale.US).startsWith(filterString)) {
					matches.add(filterableString);
				}
			}
			results.values = matches;
			results.count = matches.size();

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// publishResults runs on the UI thread, so shownItems is replaced here. The cast works
			// because performFiltering always stores an ArrayList in results.values.
			shownItems = (ArrayList<String>) results.values;
			if (shownItems.size() == 0) {
				((KeyboardService) KeyboardService.inputService).showCandidateView();
			}
			notifyDataSetChanged();
		}

	}

	/**
	 * Caches the row's label and click container in the view tag, so recycled rows skip
	 * findViewById.
	 */
	class ItemViewHolder {
		TextView label;
		LinearLayout container;
	}
}
