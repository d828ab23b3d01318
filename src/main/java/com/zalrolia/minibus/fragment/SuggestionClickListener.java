/*
 * When an autocomplete suggestion is tapped, this puts its text into the fragment's search view
 * with submit set to true. That runs onQueryTextSubmit and starts the search.
 */
package com.zalrolia.minibus.fragment;

import android.view.View;
import android.widget.AdapterView;

class SuggestionClickListener implements AdapterView.OnItemClickListener {
    private final RouteBaseFragment fragment;

    SuggestionClickListener(RouteBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        fragment.searchView.setQuery(fragment.suggestionAdapter.getSuggestion(i).toString(), true);
    }
}
