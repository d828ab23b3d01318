/*
 * Resets the point-to-point screen's start coordinates to -1 after every edit of the start address
 * text.
 */
package com.zalrolia.minibus;

import android.text.Editable;
import android.text.TextWatcher;

class P2PStartAddressWatcher implements TextWatcher
{
	final P2PActivity	activity;

	P2PStartAddressWatcher(P2PActivity activity)
	{
		this.activity = activity;
	}

	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	public void afterTextChanged(Editable s)
	{
		// -1 lets P2PRouteLoadTask.loadRoute replace these stale values with freshly geocoded
		// ones.
		activity.startLat = -1;
		activity.startLng = -1;
	}
}
