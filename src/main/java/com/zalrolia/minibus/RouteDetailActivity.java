/*
 * Works as a blank, animation-free step between a chosen route and DirectionActivity. It loads the
 * route's directions through a loader and shows a non-cancelable progress dialog meanwhile.
 * onCreate starts loader 0, and onCreateLoader shows the dialog and picks the loader class.
 * showDirections then either reports an empty result or sorts the directions by heading, finishes
 * this activity and starts DirectionActivity with them.
 */
package com.zalrolia.minibus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.zalrolia.minibus.fragment.ProgressDialogFragment;
import com.zalrolia.minibus.model.Direction;
import com.zalrolia.minibus.model.Route;
import com.zalrolia.minibus.task.CachedDirectionLoader;
import com.zalrolia.minibus.task.RouteDirectionsLoader;
import com.zalrolia.minibus.util.AppUtils;
import com.zalrolia.util.HttpHelper;

import java.util.Iterator;
import java.util.List;

public class RouteDetailActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<List> {

	private Route route;
	/**
	 * Set from the loaded directions with headings 0 and 1.
	 */
	private Direction direction0;
	private Direction direction1;

	@Override
	public void onLoadFinished(Loader<List> loader, List directions) {
		showDirections(loader, directions);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(AppUtils.getThemeResource(this));

		// Zero animations make this transient screen appear without a transition.
		this.overridePendingTransition(
				0, 0);
		setContentView(R.layout.blank);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The route extra is read without a null check; its number and name form the title.
		this.route = this.getIntent().getParcelableExtra("route");
		getSupportActionBar().setTitle(this.route.getNumber() + " " + this.route.getRouteName());
		Bundle args = new Bundle();
		getSupportLoaderManager().initLoader(0, args, this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				this.finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		this.showLoadingDialog();
		// builds with "pro" in the package name read directions from the local database
		if ("com.zalrolia.minibus".contains("pro"))
			return new CachedDirectionLoader(this, this.route
					.getRouteId(), args);
		else
			return new RouteDirectionsLoader(this, this.route
					.getRouteId(), args);
	}

	public void showDirections(Loader loader, List directions) {
		dismissLoadingDialog();
		// An empty list gets a message, and only the branch that checks the network also offers a
		// retry dialog.
		if (directions.size() == 0) {
			{
				if ("com.zalrolia.minibus".contains("pro")) {
					Toast.makeText(this, this
							.getString(R.string.db_update_required),
							Toast.LENGTH_SHORT).show();
				} else {
					if (!HttpHelper.isNetworkAvailable(this))
						Toast.makeText(this, this
								.getString(R.string.require_internet),
								Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(this,
								this.getString(R.string.nodata),
								Toast.LENGTH_SHORT).show();
					showRetryDialog();
				}
			}
		} else {
			Iterator<Direction> it = directions.iterator();
			while (it.hasNext()) {
				Direction d = it.next();
				// Headings other than 0 and 1 are ignored, and when a heading repeats, the last
				// one wins.
				if (d.getHeading() == 0)
					this.direction0 = d;
				else if (d.getHeading() == 1)
					this.direction1 = d;
			}
			startDirectionActivity();
		}

	}

	@Override
	public void onLoaderReset(Loader loader) {
		dismissLoadingDialog();

	}

	private void startDirectionActivity() {
		Intent intent = new Intent().setClass(this,
				DirectionActivity.class);
		intent.putExtra("route", this.route);
		// The heading extra given to this activity is passed on, defaulting to 0.
		intent.putExtra("heading", getIntent().getIntExtra("heading", 0));
		// direction0 is put even if no heading-0 direction came back, while direction1 is added
		// only when present.
		intent.putExtra("direction0", this.direction0);
		if (direction1 != null)
			intent.putExtra("direction1", this.direction1);
		// Finishing first keeps this blank screen out of the back stack, so Back from
		// DirectionActivity does not return here.
		finish();
		this.startActivity(intent);
	}

	public void showLoadingDialog() {
		// Create and show the dialog.
		FragmentManager fm = this
				.getSupportFragmentManager();
		DialogFragment prevFragment = (DialogFragment) fm
				.findFragmentByTag("loadingdialog");
		// Any existing dialog with the same tag is removed first, so repeated calls do not stack
		// loading dialogs.
		if (prevFragment != null) {
			FragmentTransaction ft = this.getSupportFragmentManager()
					.beginTransaction();
			ft.remove(prevFragment);
			ft.commitAllowingStateLoss();
		}
		DialogFragment dialog = ProgressDialogFragment
				.newInstance(this.getString(R.string.loading),
						this.getString(R.string.plswait));
		// The dialog is non-cancelable, so Back cannot hide it before the load ends.
		dialog.setCancelable(false);
		FragmentTransaction ft = this.getSupportFragmentManager()
				.beginTransaction();
		dialog.show(ft, "loadingdialog");

	}

	public void dismissLoadingDialog() {
		FragmentManager fm = this
				.getSupportFragmentManager();
		DialogFragment prevFragment = (DialogFragment) fm
				.findFragmentByTag("loadingdialog");
		if (prevFragment != null) {
			FragmentTransaction ft = this.getSupportFragmentManager()
					.beginTransaction();
			ft.remove(prevFragment);
			ft.commitAllowingStateLoss();
		}

	}

	protected void showRetryDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The retry dialog cannot be dismissed without choosing OK or Cancel, and both listeners
		// receive this activity.
		builder.setMessage(R.string.retry)
				.setCancelable(false)
				.setPositiveButton(R.string.ok,
						new RouteDetailRetryListener(this))
				.setNegativeButton(R.string.cancel, new RouteDetailCancelListener(this));
		final AlertDialog alert = builder.create();
		alert.show();

	}
}
