/*
 * Positive button of SettingFragment's restart prompt. It asks the package manager for this app's
 * own launch intent and starts it again.
 */
package com.zalrolia.minibus.fragment;

import android.content.DialogInterface;
import android.content.Intent;

class RestartAppClickListener implements DialogInterface.OnClickListener {
    final SettingFragment fragment;

    RestartAppClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        Intent mStartActivity = fragment.getActivity().getBaseContext().getPackageManager().getLaunchIntentForPackage(fragment.getActivity().getBaseContext().getPackageName());
        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing instance of the launch
        // activity instead of stacking a second one.
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        fragment.startActivity(mStartActivity);
    }
}
