/*
 * Dialog button handler that cancels its dialog, so any cancel listener attached to that dialog
 * runs as well.
 */
package com.zalrolia.minibus;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

    final DatabaseActivity activity;

    CancelDialogListener(DatabaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
