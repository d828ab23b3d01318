/*
 * Shows the version of the route, direction and stop data that DbStatusLoader reports. onCreate
 * starts the loader with id 0, and onLoadFinished passes the resulting map to displayVersions. An
 * empty map brings up a retry dialog instead.
 */
package com.zalrolia.minibus;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.zalrolia.minibus.task.DbStatusLoader;
import com.zalrolia.minibus.util.AppUtils;

import java.util.HashMap;

public class DatabaseActivity extends AppCompatActivity implements
		LoaderManager.LoaderCallbacks {

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		displayVersions(loader, (HashMap) data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(AppUtils.getThemeResource(this));
		setContentView(R.layout.database);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // initLoader reuses an existing loader with id 0, so a recreated activity gets the earlier
        // result rather than starting a new load.
        getSupportLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onStart() {
		super.onStart();
		((MinibusApp) getApplication()).getTracker();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
		return super.onOptionsItemSelected(item);
	}

	@Override
	public Loader onCreateLoader(int id, Bundle bundle) {
		return new DbStatusLoader(this);
	}

	public void displayVersions(Loader loader, HashMap versions) {
		// An empty map is the failure case: no version line is set and the user is asked to retry.
		if (versions.size() > 0) {
			TextView route = (TextView) findViewById(R.id.db_route_version);
			TextView direction = (TextView) findViewById(R.id.db_direction_version);
			TextView stop = (TextView) findViewById(R.id.db_stop_version);
			// Each line is the current-version label, a space and the value under its key; a
			// missing key prints as "null" through string concatenation.
			route.setText(getString(R.string.db_current) + " " + ((String) versions.get("ROUTE")));
			direction.setText(getString(R.string.db_current) + " " + ((String) versions.get("DIRECTION")));
			stop.setText(getString(R.string.db_current) + " " + ((String) versions.get("STOP")));
		} else {
			showRetryDialog();
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	protected void showRetryDialog() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.retry)
               .setCancelable(false)
               .setPositiveButton(R.string.ok, new RestartLoaderListener(this))
               .setNegativeButton(R.string.cancel, new CancelDialogListener(this));
        builder.show();
	}
}
