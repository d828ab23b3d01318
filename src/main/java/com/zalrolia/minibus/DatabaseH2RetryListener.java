/*
 * Retry button for a DatabaseActivityH2 dialog: restarts loader 0 with the activity as callbacks,
 * dropping that loader's old result and loading again.
 */
package com.zalrolia.minibus;

import android.content.DialogInterface;

class DatabaseH2RetryListener implements DialogInterface.OnClickListener {

    final DatabaseActivityH2 activity;

    DatabaseH2RetryListener(DatabaseActivityH2 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.getSupportLoaderManager().restartLoader(0, null, activity);
    }
}
