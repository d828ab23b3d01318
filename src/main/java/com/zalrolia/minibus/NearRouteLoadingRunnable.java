/*
 * Replaces any progress dialog tagged "loadingdialog" on the near-route screen with a new one that
 * shows the loading and please-wait strings. The work happens on whatever thread runs this
 * Runnable.
 */
package com.zalrolia.minibus;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;

import com.zalrolia.minibus.fragment.ProgressDialogFragment;

class NearRouteLoadingRunnable implements Runnable
{
	final NearRouteActivity	activity;

	NearRouteLoadingRunnable(NearRouteActivity activity)
	{
		this.activity = activity;
	}

	public void run()
	{
		// This transaction is committed only when an old dialog exists, and it is used only to
		// remove that dialog.
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		DialogFragment loading = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("loadingdialog");
		if (loading != null)
		{
			ft.remove(loading);
			ft.commitAllowingStateLoss();
		}
		loading = ProgressDialogFragment.newInstance(activity.getString(R.string.loading), activity.getString(R.string.plswait));
		// Back presses and outside taps cannot close the dialog, so code must remove it by its
		// "loadingdialog" tag.
		loading.setCancelable(false);
		// a committed transaction cannot be committed again, so show in a fresh one
		loading.show(activity.getSupportFragmentManager().beginTransaction(), "loadingdialog");
	}
}
