/*
 * Takes the address string from the reverse-geocoding base task, stores it on the near-route
 * screen, and shows it in that screen's address label along with the current location accuracy.
 */
package com.zalrolia.minibus;

import android.content.Context;
import android.widget.TextView;

import com.zalrolia.minibus.task.ReverseGeocodeTask;

class NearRouteAddressTask extends ReverseGeocodeTask
{
	final NearRouteActivity	activity;

	@Override
	protected void onPostExecute(String address)
	{
		showAddress(address);
	}

	public NearRouteAddressTask(NearRouteActivity activity, Context context)
	{
		super(context);
		this.activity = activity;
	}

	protected void showAddress(String address)
	{
		// The address is stored before the view lookup, so it is kept even when the label is
		// missing from the current layout.
		activity.address = address;
		TextView view = (TextView) activity.findViewById(R.id.address);
		if (view != null)
		{
			// Accuracy goes through the activity's distance format, followed by the meter unit
			// string.
			view.setText(activity.getString(R.string.currentLocation) + ": " + activity.address + " ("
					+ activity.getString(R.string.accuracy) + ": " + activity.distanceFormat.format(activity.accuracy)
					+ activity.getString(R.string.meter) + ")");
		}
	}
}
