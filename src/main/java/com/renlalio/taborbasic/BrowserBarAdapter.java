/*
 * Feeds the search bar's dropdown with suggestions fetched over HTTP instead of filtering its own
 * items. The Filter's performFiltering, which Android runs on a worker thread, calls
 * fetchSuggestions for the typed text. publishResults then runs on the main thread and replaces
 * the adapter's whole content with that list. suggestionsURL is a mutable static, so changing it
 * redirects every instance at once.
 */
package com.renlalio.taborbasic;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import org.json.JSONArray;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The search bar's suggestions, fetched from a suggestion service as the user types.
 */
public class BrowserBarAdapter extends ArrayAdapter<String> {

	/**
	 * The suggestion service: base URL + URL-encoded text answers ["text", ["suggestion", ...]].
	 */
	public static String suggestionsURL = "https://suggestqueries.google.com/complete/search?client=firefox&q=";

	/**
	 * @param resource the dropdown row's layout; 0 picks a one-line row.
	 */
	public BrowserBarAdapter(Context context, int resource, List<String> objects) {
		super(context, resource == 0 ? android.R.layout.simple_dropdown_item_1line : resource, objects);
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// Never null: every path of fetchSuggestions returns a list, possibly empty, so
				// size() is safe here.
				List<String> suggestions = fetchSuggestions(constraint);
				results.values = suggestions;
				results.count = suggestions.size();
				return results;
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// With notifying off, clear and addAll do not each redraw the list; the single
				// notifyDataSetChanged below does, and it also turns notifying back on.
				setNotifyOnChange(false);
				clear();
				addAll((List<String>) results.values);
				notifyDataSetChanged();
			}
		};
	}

	/**
	 * An empty text, an unreachable service or a malformed answer gives no suggestions.
	 */
	private static List<String> fetchSuggestions(CharSequence text) {
		List<String> suggestions = new ArrayList<>();
		if (text == null || text.length() == 0) {
			return suggestions;
		}
		// The text is form-encoded before it is appended, so "a b" is sent as "a+b".
		// Try-with-resources closes the stream on every path.
		try (InputStream in = new URL(suggestionsURL + URLEncoder.encode(text.toString(), "UTF-8")).openStream()) {
			// The "\A" delimiter makes next() return the whole body as one token. Element 1 of
			// ["ap",["apple pie","apricot"]] gives apple pie and apricot. A non-JSON body throws
			// JSONException, and an empty body throws NoSuchElementException; both land in the
			// catch.
			JSONArray answer = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray(1);
			for (int i = 0; i < answer.length(); i++) {
				suggestions.add(answer.getString(i));
			}
		} catch (Exception e) {
			// Drops any items added before a failure partway through, so a bad answer never yields
			// a partial list.
			suggestions.clear();
		}
		return suggestions;
	}

}
