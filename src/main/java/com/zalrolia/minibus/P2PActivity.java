/*
 * Lets the user pick a start and end address by typing with place autocomplete, by speaking, or by
 * choosing on a map, and then searches for routes between them. Typed text goes through one
 * PlacesAutoCompleteAdapter backed by a GoogleApiClient, which is connected in onStart and
 * disconnected in onStop. The map and voice pickers are launched with request codes 2001 to 2004,
 * and onActivityResult writes their results back. The search button shows a loading dialog and
 * runs P2PRouteLoadTask. showResults fills the route list, dismisses the dialog and keeps the
 * results, so the map menu item can pass them with the start point to CurrentLocationActivity.
 */
package com.zalrolia.minibus;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Toast;

import com.zalrolia.minibus.adapter.PlacesAutoCompleteAdapter;
import com.zalrolia.minibus.adapter.RouteListAdapter;
import com.zalrolia.minibus.task.RouteListLoader;
import com.zalrolia.minibus.util.AppUtils;
import com.zalrolia.util.HttpHelper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.List;

public class P2PActivity extends AppCompatActivity implements
		LoaderManager.LoaderCallbacks<ArrayList> {

	private AutoCompleteTextView startAddressField;
	private AutoCompleteTextView endAddressField;
	/**
	 * Coordinates start at -1, which the map menu item treats as unset because it requires both
	 * start values to be greater than zero.
	 */
	double startLat = -1;
	double startLng = -1;
	double endLat = -1;
	double endLng = -1;
	private GoogleApiClient apiClient;
	/**
	 * The watchers are kept as fields so the same instances can be removed and re-added around
	 * programmatic setText calls.
	 */
	TextWatcher startTextWatcher = new P2PStartAddressWatcher(this);
	TextWatcher endTextWatcher = new P2PEndAddressWatcher(this);
	/**
	 * Holds the last search results, set by showResults even when empty; the map menu item needs a
	 * non-empty list.
	 */
	private ArrayList routeResults;
	private MoPubView adView;

	@Override
	public void onLoadFinished(Loader<ArrayList> loader, ArrayList data) {
		showResults(loader, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(AppUtils.getThemeResource(this));
		setContentView(R.layout.p2p);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		PackageManager pm = getPackageManager();
		// The voice buttons are made visible only when at least one installed activity answers the
		// speech recognition intent.
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() > 0) {
			findViewById(R.id.startvoicebtn).setVisibility(View.VISIBLE);
			findViewById(R.id.endvoicebtn).setVisibility(View.VISIBLE);
		}

		startAddressField = (AutoCompleteTextView) findViewById(R.id.startaddress);
		endAddressField = (AutoCompleteTextView) findViewById(R.id.endaddress);

		apiClient = new GoogleApiClient.Builder(this)
				.addApi(Places.GEO_DATA_API).build();

		// One adapter serves both fields; a threshold of 2 means suggestions are requested once at
		// least two characters are typed.
		PlacesAutoCompleteAdapter adapter = new PlacesAutoCompleteAdapter(this,
				R.layout.autocomplete_list_item, apiClient);
		startAddressField.setThreshold(2);
		startAddressField.setAdapter(adapter);
		endAddressField.setThreshold(2);
		endAddressField.setAdapter(adapter);
		startAddressField.addTextChangedListener(startTextWatcher);
		endAddressField.addTextChangedListener(endTextWatcher);

		adView = (MoPubView) findViewById(R.id.adview);
		// only builds without "pro" in the package name show ads
		if (!"com.zalrolia.minibus".contains("pro")) {
			adView.setAdUnitId(getString(R.string.mopub_adunit_rect));
			adView.loadAd();
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// The Places client is connected here and disconnected in onStop, so autocomplete has a
		// connection while the activity is started.
		apiClient.connect();

		// Get tracker.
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
		// adView may already be null because the search button destroys and clears it.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1002 is matched in onOptionsItemSelected.
		MenuItem item = menu.add(Menu.NONE, 1002, Menu.NONE,
				R.string.tab_nearmap);
		item.setIcon(android.R.drawable.ic_menu_mapmode);
		MenuItemCompat.setShowAsAction(
				item,
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case 1002:
			// The map is offered only after a search returned at least one route and the start
			// point has positive coordinates; with startLat still at its -1 default, the toast is
			// shown instead.
			if (this.routeResults != null && this.routeResults.size() > 0
					&& this.startLat > 0 && this.startLng > 0) {
				Intent intent = new Intent().setClass(this,
						CurrentLocationActivity.class);
				intent.putExtra("lat", this.startLat);
				intent.putExtra("lng", this.startLng);
				intent.putExtra("address",
						this.startAddressField.getText().toString());
				// routeResults is sent as a parcelable list, so its elements must be Parcelable.
				intent.putParcelableArrayListExtra("routes", this.routeResults);
				startActivity(intent);
			} else
				Toast.makeText(getApplicationContext(),
						getString(R.string.map_not_avail), Toast.LENGTH_SHORT)
						.show();

			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed picker leaves the fields and coordinates untouched.
		if (resultCode == RESULT_OK) {
			Bundle extra = data.getExtras();
			ArrayList<String> matches;
			switch (requestCode) {
			// returns from choose location activity
			case 2001:
				this.startLat = extra.getDouble("lat");
				this.startLng = extra.getDouble("lng");
				// The coordinates from the map are set first, then the watcher is detached while
				// the picked address is written, so it does not react to this programmatic change.
				this.startAddressField
						.removeTextChangedListener(this.startTextWatcher);
				this.startAddressField.setText(extra.getString("address"));
				this.startAddressField.addTextChangedListener(this.startTextWatcher);
				break;
			case 2002:
				this.endLat = extra.getDouble("lat");
				this.endLng = extra.getDouble("lng");
				this.endAddressField.removeTextChangedListener(this.endTextWatcher);
				this.endAddressField.setText(extra.getString("address"));
				this.endAddressField.addTextChangedListener(this.endTextWatcher);
				break;
			// speech recognition results fill the address fields
			case 2003: {
				// Unlike the map results, the watcher stays attached, so spoken text is handled
				// like typed text; only the first, most likely match is used.
				matches = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if (matches.size() > 0)
					startAddressField.setText(matches.get(0));
			}
				break;
			case 2004: {
				matches = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if (matches.size() > 0)
					endAddressField.setText(matches.get(0));
			}
				break;
			}
		}
	}

	@Override
	public Loader<ArrayList> onCreateLoader(int id, Bundle args) {
		// The args bundle is handed straight to RouteListLoader, and the second argument is null.
		RouteListLoader routeLoader = new RouteListLoader(this, null, args);
		return routeLoader;
	}

	/**
	 * Called from onLoadFinished; it dismisses the loading dialog before looking at the data.
	 */
	public void showResults(Loader<ArrayList> loader, ArrayList data) {
		dismissLoadingDialog();
		this.routeResults = data;
		// An empty list gets a toast, the network message when no connection is available and
		// otherwise the no-result message; the list view keeps whatever it showed before.
		if (data.size() == 0) {
			if (!HttpHelper.isNetworkAvailable(this))
				Toast.makeText(this, getString(R.string.require_internet),
						Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(this, getString(R.string.noresult),
						Toast.LENGTH_SHORT).show();
		} else {
			ListView listView = (ListView) this.findViewById(R.id.list);
			// Each non-empty result installs a new adapter and a new click listener on the list.
			RouteListAdapter adapter = new RouteListAdapter(this, data);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new P2PRouteClickListener(this,
					listView));
		}

	}

	@Override
	public void onLoaderReset(Loader<ArrayList> loader) {
		dismissLoadingDialog();
	}

	/**
	 * Request codes pair with onActivityResult: 2001 is the start map, 2002 the end map, 2003
	 * start voice and 2004 end voice.
	 */
	public void ClickHandler(View view) {
		switch (view.getId()) {
		case R.id.startvoicebtn: {
			Intent intent = new Intent(
					RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
					RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			startActivityForResult(intent, 2003);
		}
			break;
		case R.id.startmapbtn: {
			// The current text and coordinates, possibly still the -1 defaults, seed the location
			// chooser.
			Intent intent = new Intent(this, ChooseLocationActivity.class);
			intent.putExtra("address", this.startAddressField.getText()
					.toString());
			intent.putExtra("lat", this.startLat);
			intent.putExtra("lng", this.startLng);
			startActivityForResult(intent, 2001);
		}
			break;
		case R.id.endvoicebtn: {
			Intent intent = new Intent(
					RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
					RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			startActivityForResult(intent, 2004);
		}
			break;
		case R.id.endmapbtn: {
			Intent intent = new Intent(this, ChooseLocationActivity.class);
			intent.putExtra("address", this.endAddressField.getText().toString());
			intent.putExtra("lat", this.endLat);
			intent.putExtra("lng", this.endLng);
			startActivityForResult(intent, 2002);
		}
			break;
		case R.id.oppositebtn:
			// Swaps both coordinates and texts; for example, start (lat1, lng1, A) and end (lat2,
			// lng2, B) become start (lat2, lng2, B) and end (lat1, lng1, A).
			double startLatTemp = this.startLat;
			double startLngTemp = this.startLng;
			this.startLat = this.endLat;
			this.startLng = this.endLng;
			this.endLat = startLatTemp;
			this.endLng = startLngTemp;
			String startAddrtemp = this.startAddressField.getText().toString();

			this.startAddressField.removeTextChangedListener(this.startTextWatcher);
			// A threshold of 1000 keeps the autocomplete dropdown from filtering on the swapped
			// text, and the detached watcher does not see the change; both are restored right
			// after.
			this.startAddressField.setThreshold(1000);

			this.startAddressField.setText(this.endAddressField.getText().toString());
			this.startAddressField.addTextChangedListener(this.startTextWatcher);
			this.startAddressField.setThreshold(2);

			this.endAddressField.removeTextChangedListener(this.endTextWatcher);
			this.endAddressField.setThreshold(1000);
			this.endAddressField.setText(startAddrtemp);
			this.endAddressField.addTextChangedListener(this.endTextWatcher);
			this.endAddressField.setThreshold(2);

			break;
		case R.id.searchbtn:
			String startAddress = this.startAddressField.getText().toString();
			String endAddress = this.endAddressField.getText().toString();
			// The emptiness check uses trimmed text, but the untrimmed text is sent to analytics
			// and to the task.
			if (!startAddress.trim().isEmpty()
					&& !endAddress.trim().isEmpty()) {

				showLoadingDialog();
				// Get tracker.
				Tracker t = ((MinibusApp) getApplication()).getTracker();

				// The event label joins both addresses with '>', so start A and end B give 'A>B'.
				HitBuilders.EventBuilder u = new HitBuilders.EventBuilder()
						.setCategory("UI_ACTION")
						.setAction("P2P")
						.setLabel(
								startAddress + ">" + endAddress);
				t.send(u.build());

				// The ad is torn down before the search and set to null, so onDestroy skips it.
				if (this.adView != null) {
					this.adView.destroy();
					this.adView = null;
				}
				P2PRouteLoadTask task = new P2PRouteLoadTask(this, this);
				// Both addresses go to the task in the order start, then end.
				task.execute(startAddress, endAddress);

			} else {
				Toast.makeText(this, getString(R.string.enteraddress),
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	public void showLoadingDialog() {
		// The Handler is bound to the calling thread's looper, here the main thread, so
		// P2PLoadingRunnable runs on a later pass of it instead of immediately.
		Handler refresh = new Handler();
		refresh.post(new P2PLoadingRunnable(this));
	}

	public void dismissLoadingDialog() {
		// Looks up the dialog by the tag 'loadingdialog' and does nothing if none is shown;
		// commitAllowingStateLoss lets the removal go through even after the activity state was
		// saved.
		FragmentManager fm = getSupportFragmentManager();
		DialogFragment prevFragment = (DialogFragment) fm
				.findFragmentByTag("loadingdialog");
		if (prevFragment != null) {
			FragmentTransaction ft = this.getSupportFragmentManager()
					.beginTransaction();
			ft.remove(prevFragment);
			ft.commitAllowingStateLoss();
		}

	}

}
