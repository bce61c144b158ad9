/*
 * Feeds an AutoCompleteTextView with country rows parsed from "name|code" strings, keeping a full
 * list and a filtered list of the same entries. The filter matches typed text against each name
 * and against the part of each code after '+'. It then replaces the filtered list and either
 * refreshes and opens the drop-down or invalidates it. getView, getCount and the index getters all
 * read the filtered list, so a position always refers to the current suggestions.
 */
package com.mirino.setup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;

public class CountryDropDownAdapter extends ArrayAdapter<String> implements
		Filterable {

	/**
	 * Full, unfiltered list; each filtering pass starts from it, so narrowing the text and then
	 * widening it again brings entries back.
	 */
	private List<Entry<String, String>> mData;
	/**
	 * Suggestions currently shown; it starts as a full copy and is replaced as a whole on each
	 * publish.
	 */
	private List<Entry<String, String>> mSuggestions;
	private AutoCompleteTextView mTextView;

	public CountryDropDownAdapter(Context context, int resource,
			List<String> objects, AutoCompleteTextView textView) {
		super(context, resource, objects);
		mData = new ArrayList<Entry<String, String>>();
		mSuggestions = new ArrayList<Entry<String, String>>();
		mTextView = textView;

		for (String x : objects) {
			// The split takes a regex, so the pipe is escaped. An item without a '|' throws at
			// info[1]; "India|+91" gives the name "India" and the code "+91".
			String[] info = x.split("\\|");
			String countryName = info[0];
			String countryCode = info[1];
			mData.add(new AbstractMap.SimpleEntry<String, String>(countryName,
					countryCode));

			mSuggestions.add(new AbstractMap.SimpleEntry<String, String>(
					countryName, countryCode));
		}

	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View v = view;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.country_item, null);
		}

		Entry<String, String> pair = mSuggestions.get(position);

		if (pair != null) {
			TextView countryName = (TextView) v.findViewById(R.id.countryName);
			TextView countryCode = (TextView) v.findViewById(R.id.countryCode);

			countryName.setText(pair.getKey());
			countryCode.setText(pair.getValue());
		}

		return v;
	}

	public String getCountryName(int index) {
		return mSuggestions.get(index).getKey();
	}

	public String getCountryCode(int index) {
		return mSuggestions.get(index).getValue();
	}

	@Override
	public int getCount() {
		return mSuggestions.size();
	}

	@Override
	public Filter getFilter() {
		return new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Built apart on the filter thread; publishResults hands it to the UI thread.
				List<Entry<String, String>> suggestions = new ArrayList<Entry<String, String>>();
				if (constraint != null && constraint.toString() != "") {
					for (Entry<String, String> value : mData) {
						String countryName = value.getKey().toLowerCase();
						String countryCode = value.getValue();
						// Keeps only the text after the first '+'; with no '+' the index is -1, so
						// the whole code is kept. For "+91", typing "91" matches but "+9" does
						// not.
						countryCode = countryCode.substring(countryCode
								.indexOf("+") + 1);
						if (countryName.contains(constraint.toString()
								.toLowerCase())
								|| countryCode.contains(constraint.toString()
										.toLowerCase())) {
							suggestions.add(value);
						}
					}
				} else {
					for (Entry<String, String> value : mData) {
						suggestions.add(value);
					}

				}

				FilterResults filteredResults = new FilterResults();
				filteredResults.values = suggestions;
				filteredResults.count = suggestions.size();
				return filteredResults;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// The list is swapped before notifying, so the getCount and getView calls that
				// follow already see the new suggestions.
				mSuggestions = (List<Entry<String, String>>) results.values;
				if (results != null && results.count > 0) {
					notifyDataSetChanged();
					mTextView.showDropDown();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
	}

}
