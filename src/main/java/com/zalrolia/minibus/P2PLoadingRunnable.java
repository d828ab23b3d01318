/*
 * Swaps any progress dialog tagged "loadingdialog" on the point-to-point screen for a new
 * non-cancelable one, so only one loading dialog is ever shown under that tag.
 */
package com.zalrolia.minibus;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;

import com.zalrolia.minibus.fragment.ProgressDialogFragment;

class P2PLoadingRunnable implements Runnable
{
	final P2PActivity	activity;

	P2PLoadingRunnable(P2PActivity activity)
	{
		this.activity = activity;
	}

	public void run()
	{
		DialogFragment loading = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("loadingdialog");
		if (loading != null)
		{
			FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
			ft.remove(loading);
			// Allowing state loss lets the removal go through even after the activity has saved
			// its state.
			ft.commitAllowingStateLoss();
		}
		loading = ProgressDialogFragment.newInstance(activity.getString(R.string.loading), activity.getString(R.string.plswait));
		loading.setCancelable(false);
		// A separate transaction is needed here because the removal one is already committed.
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		loading.show(ft, "loadingdialog");
	}
}
