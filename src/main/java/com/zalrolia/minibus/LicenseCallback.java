/*
 * Reacts to license check results for the Minibus activity: an unlicensed answer shows a toast and
 * closes the activity, an error is logged under the LVL tag, and an allowed answer changes
 * nothing.
 */
package com.zalrolia.minibus;

import android.util.Log;
import android.widget.Toast;

import com.google.android.vending.licensing.LicenseCheckerCallback;

class LicenseCallback implements LicenseCheckerCallback {

    final Minibus activity;

    LicenseCallback(Minibus minibus) {
        this.activity = minibus;
    }

    @Override
    public void allow(int reason) {
        // Every callback first checks isFinishing, so an activity that is already closing is left
        // alone.
        if (activity.isFinishing()) {
            return;
        }
    }

    @Override
    public void dontAllow(int policyReason) {
        if (activity.isFinishing()) {
            return;
        }
        Toast toast = Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.unlicensed_dialog_body),
                Toast.LENGTH_SHORT);
        toast.show();
        activity.finish();
    }

    @Override
    public void applicationError(int errorCode) {
        if (activity.isFinishing()) {
            return;
        }
        Log.d("LVL", "applicationError " + errorCode);
    }
}
