package com.zalrolia.minibus.adapter;

import android.content.Context;

import com.zalrolia.minibus.R;

import java.util.Arrays;

/**
 * Search suggestions: route numbers and place names from the suggestion list, filtered by the
 * typed prefix.
 */
public class SuggestAdapter extends FilterableArrayAdapter {

    public SuggestAdapter(Context context, int layout) {
        super(context, layout);
        replaceItems(Arrays.asList(context.getResources().getStringArray(R.array.search_suggestions)));
    }

    public Object getSuggestion(int position) {
        return getItem(position);
    }
}
