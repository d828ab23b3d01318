/*
 * Passes the KML document loaded by the base task to the report screen for drawing. A null result
 * is skipped, and nothing is drawn.
 */
package com.zalrolia.minibus;

import com.zalrolia.minibus.kml.KmlDocument;
import com.zalrolia.minibus.task.KmlLoadTask;

class ReportResultTask extends KmlLoadTask
{
	final ReportActivity	activity;

	@Override
	protected void onPostExecute(KmlDocument doc)
	{
		showReport(doc);
	}

	ReportResultTask(ReportActivity activity)
	{
		this.activity = activity;
	}

	protected void showReport(KmlDocument doc)
	{
		if (doc != null)
		{
			activity.drawRoutes(doc);
		}
	}
}
