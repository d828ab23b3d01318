/*
 * Compares the locally stored route, direction and stop data versions with those DbStatusLoader
 * reports, and lets the user download each table and restart the app. onCreate starts the loader,
 * registers DownloadProgressReceiver for the three update broadcasts and shows the versions stored
 * in the MBPrefsFile preferences. displayVersions keeps the loaded versions in the three fields,
 * enables the update buttons and marks each line as up to date or updatable. Each update method
 * disables its button, resets its progress bar and starts a DbLoader for one table. restart
 * relaunches the app's entry activity.
 */
package com.zalrolia.minibus;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.zalrolia.minibus.task.DbLoader;
import com.zalrolia.minibus.task.DbStatusLoader;
import com.zalrolia.minibus.util.AppUtils;

import java.util.HashMap;

public class DatabaseActivityH2 extends AppCompatActivity implements
		LoaderManager.LoaderCallbacks {
	/**
	 * Versions from the last DbStatusLoader result, set in displayVersions and null until then.
	 */
	String routeVersion;
	String directionVersion;
	String stopVersion;
	private final BroadcastReceiver updateReceiver = new DownloadProgressReceiver(
			this);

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
        getSupportLoaderManager().initLoader(0, null, this);

		// register download progress receiver
		IntentFilter intentFilter = new IntentFilter();
		// Only these three actions reach the receiver, and LocalBroadcastManager delivers them
		// only within this app's process.
		intentFilter.addAction("com.zalrolia.minibus.DatabaseActivity.ROUTE_UPDATED");
		intentFilter.addAction("com.zalrolia.minibus.DatabaseActivity.STOP_UPDATED");
		intentFilter.addAction("com.zalrolia.minibus.DatabaseActivity.DIRECTION_UPDATED");
		// The same receiver instance is removed in onDestroy, so a download that goes on while the
		// screen is stopped still reaches it.
		LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, intentFilter);

		// populate current version numbers
		SharedPreferences prefs = this.getSharedPreferences("MBPrefsFile", MODE_PRIVATE);
		// Shows the update, remark and restart controls on the database layout, which
		// DatabaseActivity uses without them.
		findViewById(R.id.db_route_update).setVisibility(View.VISIBLE);
		findViewById(R.id.db_direction_update).setVisibility(View.VISIBLE);
		findViewById(R.id.db_stop_update).setVisibility(View.VISIBLE);
		findViewById(R.id.db_remark).setVisibility(View.VISIBLE);
		findViewById(R.id.db_restart).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.db_route_version)).setText(getString(R.string.db_current) + " "
				+ prefs.getString("routeVersion",
						getString(R.string.db_empty)));
		((TextView) findViewById(R.id.db_direction_version)).setText(getString(R.string.db_current) + " "
				+ prefs.getString("directionVersion",
						getString(R.string.db_empty)));
		((TextView) findViewById(R.id.db_stop_version)).setText(getString(R.string.db_current) + " "
				+ prefs.getString("stopVersion",
						getString(R.string.db_empty)));
	}

	@Override
	public void onStart() {
		super.onStart();
		((MinibusApp) getApplication()).getTracker();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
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
	public void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// unregister download receiver
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				(updateReceiver));
		super.onDestroy();
	}

	@Override
	public Loader onCreateLoader(int id, Bundle bundle) {
		return new DbStatusLoader(this);
	}

	public void displayVersions(Loader loader, HashMap versions) {
		// An empty result leaves the buttons and texts as onCreate set them and asks to retry.
		if (versions.size() > 0) {
			SharedPreferences prefs = this.getSharedPreferences("MBPrefsFile",
					MODE_PRIVATE);
			((Button) findViewById(R.id.db_route_update)).setEnabled(true);
			((Button) findViewById(R.id.db_direction_update)).setEnabled(true);
			((Button) findViewById(R.id.db_stop_update)).setEnabled(true);

			routeVersion = (String) versions.get("ROUTE");
			directionVersion = (String) versions.get("DIRECTION");
			stopVersion = (String) versions.get("STOP");
			// Stored versions default to an empty string, which never equals a non-empty loaded
			// version, so a table never downloaded shows the have-update note.
			String route = prefs.getString("routeVersion", "");
			String direction = prefs.getString("directionVersion", "");
			String stop = prefs.getString("stopVersion", "");
			TextView routeView = (TextView) findViewById(R.id.db_route_version);
			TextView directionView = (TextView) findViewById(R.id.db_direction_version);
			TextView stopView = (TextView) findViewById(R.id.db_stop_version);
			// Equal versions get the no-update note and any difference gets the have-update note,
			// so stored 5 against loaded 6 shows have-update; either note appears in red on a
			// second line under the stored version.
			if (route.equals(versions.get("ROUTE"))) {
				routeView
						.setText(Html.fromHtml(getString(R.string.db_current) + " "
								+ prefs.getString("routeVersion",
										getString(R.string.db_empty))
								+ "<br><font color='#ff0000'>" + getString(R.string.db_noupdate) + "</font>"));
			} else {
				routeView
						.setText(Html.fromHtml(getString(R.string.db_current) + " "
								+ prefs.getString("routeVersion",
										getString(R.string.db_empty))
								+ "<br><font color='#ff0000'>" + getString(R.string.db_haveupdate) + "</font>"));
			}
			if (direction.equals(versions.get("DIRECTION"))) {
				directionView
						.setText(Html.fromHtml(getString(R.string.db_current) + " "
								+ prefs.getString("directionVersion",
										getString(R.string.db_empty))
								+ "<br><font color='#ff0000'>" + getString(R.string.db_noupdate) + "</font>"));
			} else {
				directionView
						.setText(Html.fromHtml(getString(R.string.db_current) + " "
								+ prefs.getString("directionVersion",
										getString(R.string.db_empty))
								+ "<br><font color='#ff0000'>" + getString(R.string.db_haveupdate) + "</font>"));
			}
			if (stop.equals(versions.get("STOP"))) {
				stopView
						.setText(Html.fromHtml(getString(R.string.db_current) + " "
								+ prefs.getString("stopVersion",
										getString(R.string.db_empty))
								+ "<br><font color='#ff0000'>" + getString(R.string.db_noupdate) + "</font>"));
			} else {
				stopView
						.setText(Html.fromHtml(getString(R.string.db_current) + " "
								+ prefs.getString("stopVersion",
										getString(R.string.db_empty))
								+ "<br><font color='#ff0000'>" + getString(R.string.db_haveupdate) + "</font>"));
			}
		} else {
			showRetryDialog();
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	/**
	 * Disabling the button first prevents a second download of the same table; the button stays
	 * disabled until displayVersions enables it again.
	 */
	public void routeUpdate(View v) {
		((Button) findViewById(R.id.db_route_update)).setEnabled(false);
		// The bar is shown and reset to 0 before the download starts, so a repeated update begins
		// from an empty bar.
		ProgressBar pb = ((ProgressBar) findViewById(R.id.db_route_bar));
		pb.setVisibility(ProgressBar.VISIBLE);
		pb.setProgress(0);
		// The single argument names the table, using the same ROUTE key the status result is read
		// with.
		new DbLoader(this).execute(new String[] { "ROUTE" });
	}

	/**
	 * Same steps as routeUpdate, for the DIRECTION table and its own button and bar.
	 */
	public void directionUpdate(View v) {
		((Button) findViewById(R.id.db_direction_update)).setEnabled(false);
		ProgressBar pb = ((ProgressBar) findViewById(R.id.db_direction_bar));
		pb.setVisibility(ProgressBar.VISIBLE);
		pb.setProgress(0);
		new DbLoader(this).execute(new String[] { "DIRECTION" });
	}

	/**
	 * Same steps as routeUpdate, for the STOP table and its own button and bar.
	 */
	public void stopUpdate(View v) {
		((Button) findViewById(R.id.db_stop_update)).setEnabled(false);
		ProgressBar pb = ((ProgressBar) findViewById(R.id.db_stop_bar));
		pb.setVisibility(ProgressBar.VISIBLE);
		pb.setProgress(0);
		new DbLoader(this).execute(new String[] { "STOP" });
	}

	public void restart(View v) {
		// Builds the launch intent of this app's own package; FLAG_ACTIVITY_CLEAR_TOP removes any
		// activities above that launch activity if it is already in the task, so the app returns
		// to its start screen.
		Intent i = getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(getBaseContext().getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	protected void showRetryDialog() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.retry)
	           .setCancelable(false)
	           .setPositiveButton(R.string.ok, new DatabaseH2RetryListener(this))
	           .setNegativeButton(R.string.cancel, new DatabaseH2CancelListener(this));
        builder.show();
	}
}
