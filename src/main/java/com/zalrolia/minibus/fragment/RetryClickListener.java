package com.zalrolia.minibus.fragment;

import android.content.DialogInterface;
import android.os.Bundle;

class RetryClickListener implements DialogInterface.OnClickListener {
    final RouteBaseFragment fragment;
    final Bundle args;

    RetryClickListener(RouteBaseFragment fragment, Bundle args) {
        this.fragment = fragment;
        this.args = args;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Reuses the failed load's args, so the same query or full list is loaded again on loader
        // 0, and its results are awaited so that they replace the empty rows.
        fragment.awaitingResults = true;
        fragment.getLoaderManager().restartLoader(0, args, fragment);
    }
}
