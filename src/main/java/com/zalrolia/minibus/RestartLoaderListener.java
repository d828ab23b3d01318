/*
 * Retry button handler for DatabaseActivity dialogs; restartLoader discards loader 0's current
 * data and starts a fresh load reported back to the activity.
 */
package com.zalrolia.minibus;

import android.content.DialogInterface;

class RestartLoaderListener implements DialogInterface.OnClickListener {

    final DatabaseActivity activity;

    RestartLoaderListener(DatabaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.getSupportLoaderManager().restartLoader(0, null, activity);
    }
}
