/*
 * Shows the string delivered by the reverse-geocoding base task as a short toast, using the
 * context held by that base class rather than writing anything into the report screen.
 */
package com.zalrolia.minibus;

import android.content.Context;
import android.widget.Toast;

import com.zalrolia.minibus.task.ReverseGeocodeTask;

class ReportErrorTask extends ReverseGeocodeTask
{
	final ReportActivity	activity;

	@Override
	protected void onPostExecute(String message)
	{
		showError(message);
	}

	public ReportErrorTask(ReportActivity activity, Context context)
	{
		super(context);
		this.activity = activity;
	}

	protected void showError(String message)
	{
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
