/*
 * Lists routes near the device's location and keeps the list current as the location changes.
 * onStart connects a location client. On connection, the last known location seeds a route loader
 * and an address task, and periodic updates begin. Each later update restarts the loader and
 * starts another address task for the new coordinates. Loader results replace the list and dismiss
 * the loading dialog shown in onCreate. Updates stop in onPause and resume in onResume while
 * connected, the client disconnects in onStop, and the map action hands the latest coordinates,
 * accuracy, address and routes to CurrentLocationActivity.
 */
package com.zalrolia.minibus;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.zalrolia.minibus.adapter.RouteListAdapter;
import com.zalrolia.minibus.model.Route;
import com.zalrolia.minibus.task.RouteListLoader;
import com.zalrolia.minibus.util.AppUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.Builder;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.mopub.mobileads.MoPubView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class NearRouteActivity extends AppCompatActivity implements LoaderCallbacks<ArrayList<Route>>,
	ConnectionCallbacks, OnConnectionFailedListener, LocationListener {
	ListView listView;
	private RouteListAdapter adapter;
	/**
	 * Both start at 0.0 and stay there until the first location arrives; the map action sends
	 * whatever they hold.
	 */
	private double latitude = 0.0, longitude = 0.0;
	private Location lastLocation;
	/**
	 * Null until the first load finishes; after that it holds the latest loader result.
	 */
	private ArrayList<Route> routes;
	private LocationRequest locationRequest;
	private GoogleApiClient apiClient;
	/**
	 * The pattern "#" formats with no fraction digits; for example, 12.4 gives "12".
	 */
	DecimalFormat distanceFormat;
	private MoPubView adView;
	/**
	 * Starts empty and is passed to CurrentLocationActivity as it stands.
	 */
	String address = "";
	float accuracy = 0.0F;

	@Override
	public void onLoadFinished(Loader<ArrayList<Route>> loader, ArrayList<Route> data) {
		// LoaderManager delivers results on the main thread, so showRoutes can update the list
		// directly.
		showRoutes(loader, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(AppUtils.getThemeResource(this));
		setContentView(R.layout.near);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The loading dialog stays up until a loader result or a reset dismisses it.
		showLoadingDialog();
		listView = (ListView) this.findViewById(R.id.list);
		listView.setOnItemClickListener(new NearRouteItemClickListener(this));
		locationRequest = new LocationRequest();
		/*
		 * Set the update interval to 5 seconds
		 */
		locationRequest.setInterval(5000L);
		/*
		 * Set the fastest update interval to 2 seconds
		 */
		locationRequest.setFastestInterval(2000L);
		/*
		 * Sets the priority of the request
		 */
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		/*
		 * Create a new location client, using the enclosing class to handle callbacks.
		 */
		apiClient = new Builder(this).addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this)
			.addApi(LocationServices.API).build();
		distanceFormat = new DecimalFormat("#");
		// setup ads
		adView = (MoPubView) findViewById(R.id.adview);
		if (!"com.zalrolia.minibus".contains("pro")) {
			adView.setAdUnitId(getString(R.string.mopub_adunit));
			adView.loadAd();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Updates are only removed or requested while connected; before the first connection,
		// onConnected starts them instead.
		if (apiClient.isConnected()) {
			stopLocationUpdates();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (apiClient.isConnected()) {
			startLocationUpdates();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// This connect pairs with the disconnect in onStop. onConnected runs after each successful
		// connect, so returning to the screen re-reads the last location.
		apiClient.connect();
		((MinibusApp) getApplication()).getTracker();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		apiClient.disconnect();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Destroy the AdView.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add(Menu.NONE, MENU_GOMAP, Menu.NONE, R.string.tab_nearmap).setIcon(android.R.drawable.ic_menu_mapmode);
		MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	static final private int MENU_GOMAP = 1002;

	@Override
	public boolean onOptionsItemSelected(MenuItem aItem) {
		Intent i;
		switch (aItem.getItemId()) {
		case MENU_GOMAP:
			i = new Intent().setClass(this, CurrentLocationActivity.class);
			i.putExtra("lat", latitude);
			i.putExtra("lng", longitude);
			i.putExtra("accuracy", accuracy);
			i.putExtra("address", address);
			// routes is still null if no load has finished yet, and that null is what gets sent.
			i.putParcelableArrayListExtra("routes", routes);
			startActivity(i);
			break;
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(aItem);
	}

	/**
	 * Stores the new location and reloads the routes and the address for it.
	 */
	private void updateLocation(Location location) {
		lastLocation = location;
		latitude = lastLocation.getLatitude();
		longitude = lastLocation.getLongitude();
		// getAccuracy reports meters.
		accuracy = lastLocation.getAccuracy();
		// Call loader to load routes
		Bundle args = new Bundle();
		args.putDouble("lat", latitude);
		args.putDouble("lng", longitude);
		// restartLoader drops any load still running for the old coordinates and starts a new one
		// with these arguments, so only the newest location's routes reach showRoutes.
		getSupportLoaderManager().restartLoader(0, args, this);
		// Retrieve an address for the latitude and longitude.
		new NearRouteAddressTask(this, this).execute(latitude, longitude);
	}

	/* Routes */
	@Override
	public Loader<ArrayList<Route>> onCreateLoader(int id, Bundle args) {
		// The id is ignored because only loader 0 is used; the arguments carry "lat" and "lng".
		RouteListLoader loader = new RouteListLoader(this, null, args);
		return (Loader) loader;
	}

	public void showRoutes(Loader<ArrayList<Route>> loader, ArrayList<Route> routes) {
		dismissLoadingDialog();
		this.routes = routes;
		// An empty result still replaces the list, after a "no result" toast.
		if (routes.size() == 0) {
			Toast.makeText(this, getString(R.string.noresult), Toast.LENGTH_SHORT).show();
		}
		// The adapter is built on the first result and reused afterwards, so later results update
		// the same list.
		if (adapter == null) {
			adapter = new RouteListAdapter(this, routes);
			listView.setAdapter(adapter);
		} else {
			adapter.setRoutes(routes);
		}
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<Route>> loader) {
		// A reset only removes the dialog; the list keeps its old data.
		dismissLoadingDialog();
	}

	/* Dialogs */
	public void showLoadingDialog() {
		NearRouteLoadingRunnable loadingRunnable = new NearRouteLoadingRunnable(this);
		// runOnUiThread runs the runnable at once when already on the main thread, as it is in
		// onCreate.
		runOnUiThread(loadingRunnable);
	}

	public void dismissLoadingDialog() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		DialogFragment prev = (DialogFragment) getSupportFragmentManager().findFragmentByTag("loadingdialog");
		if (prev != null) {
			ft.remove(prev);
			// commitAllowingStateLoss lets the removal happen even after the activity state has
			// been saved, where a plain commit would throw. When no dialog with the tag is
			// showing, nothing is committed.
			ft.commitAllowingStateLoss();
		}
	}

	/* Location */
	/**
	 * In response to a request to start updates, send a request to Location Services
	 */
	protected void startLocationUpdates() {
		LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
	}

	/**
	 * In response to a request to stop updates, send a request to Location Services
	 */
	protected void stopLocationUpdates() {
		LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
	}

	/**
	 * Called by Location Services when the request to connect the
	 * client finishes successfully. At this point, you can
	 * request the current location or start periodic updates
	 */
	@Override
	public void onConnected(Bundle dataBundle) {
		// getLastLocation can return null, for example when no fix has been recorded.
		lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
		if (lastLocation != null) {
			latitude = lastLocation.getLatitude();
			longitude = lastLocation.getLongitude();
			accuracy = lastLocation.getAccuracy();
			// Call loaders to load routes
			Bundle args = new Bundle();
			args.putDouble("lat", latitude);
			args.putDouble("lng", longitude);
			// initLoader reuses an existing loader 0 and its old arguments if one is present, for
			// example after a reconnect. Later updates use restartLoader to replace it.
			getSupportLoaderManager().initLoader(0, args, this);
			// Retrieve an address for the latitude and longitude.
			new NearRouteAddressTask(this, this).execute(latitude, longitude);
			startLocationUpdates();
		} else {
			// Update No Current Location
			Toast.makeText(this.getApplicationContext(), getString(R.string.nocurrentLocation), Toast.LENGTH_SHORT).show();
			// With no last known location, the screen closes instead of waiting for updates.
			finish();
		}
	}

	@Override
	public void onConnectionSuspended(int i) {

	}


	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// no current location
		Toast.makeText(this.getApplicationContext(), getString(R.string.nocurrentLocation), Toast.LENGTH_SHORT).show();
		// A failed connection also shows the toast and closes the screen.
		finish();
	}

	/**
	 * Handle current location update
	 */
	@Override
	public void onLocationChanged(Location location) {
		// Update current location
		updateLocation(location);
	}
}
