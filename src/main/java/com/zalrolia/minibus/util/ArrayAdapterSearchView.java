package com.zalrolia.minibus.util;

import android.content.Context;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;

import com.zalrolia.minibus.R;

/**
 * SearchView with the default suggestion adapter and item click handling
 * of its text field disabled; setting a suggestions adapter is ignored.
 */

public class ArrayAdapterSearchView extends SearchView {

    private SearchAutoComplete searchAutoComplete;

    public ArrayAdapterSearchView(Context context) {
        super(context);
        initAutoComplete();
    }

    public ArrayAdapterSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAutoComplete();
    }

    private void initAutoComplete() {

        // search_src_text is the SearchView's own text field. If the layout lacks it, findViewById
        // returns null and the next line throws.
        searchAutoComplete = (SearchAutoComplete) findViewById(R.id.search_src_text);

        // Let's deny the default adapters of Android search view
        searchAutoComplete.setAdapter(null);
        searchAutoComplete.setOnItemClickListener(null);
    }

    @Override
    public void setSuggestionsAdapter(CursorAdapter adapter) {}

    /**
     * Gives callers the text field, where they can attach their own adapter and item click
     * listener.
     */
    public SearchAutoComplete getSearchAutoComplete() {
        return searchAutoComplete;
    }
}
