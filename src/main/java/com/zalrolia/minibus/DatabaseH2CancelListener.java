/*
 * Closes a DatabaseActivityH2 dialog through cancel() rather than dismiss(), so the dialog's
 * cancel listener also fires if one is set.
 */
package com.zalrolia.minibus;

import android.content.DialogInterface;

class DatabaseH2CancelListener implements DialogInterface.OnClickListener {

    final DatabaseActivityH2 activity;

    DatabaseH2CancelListener(DatabaseActivityH2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
