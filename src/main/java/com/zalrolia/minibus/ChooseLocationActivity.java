package com.zalrolia.minibus;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.view.as;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.zalrolia.minibus.util.AppUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.c;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mopub.mobileads.MoPubView;

/**
 * Lets the user pick a position on a map and hands it back to the caller as "lat", "lng" and
 * "address" extras when the activity finishes.
 */
public class ChooseLocationActivity extends AppCompatActivity implements
		GoogleApiClient.ConnectionCallbacks, com.google.android.gms.maps.i, com.google.android.gms.maps.k,
		com.google.android.gms.maps.s {
	private MapView mapView;
	c googleMap;
	private GoogleApiClient apiClient;
	private double latitude=0;
	private double longitude=0;
	String address;
	LatLng selectedPosition;
	private MoPubView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(AppUtils.getThemeResource(this));
		setContentView(R.layout.map);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Gets the MapView from the XML layout and creates it
		com.google.android.gms.maps.r.a(this);
		mapView = (MapView) findViewById(R.id.map_view);
		mapView.a(savedInstanceState);

		apiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this).addApi(com.google.android.gms.location.l.a)
				.build();

		address = getIntent().getStringExtra("address");
		// A missing extra reads as -1. setupMap uses the stored coordinates only when both are
		// above zero, so -1, zero or any negative value counts as no position.
		latitude = getIntent().getDoubleExtra("lat", -1);
		longitude = getIntent().getDoubleExtra("lng", -1);
		// The title is replaced only for a non-empty address, so an empty string keeps the default
		// title.
		if (address!=null && !address.isEmpty())
			getSupportActionBar().setTitle(address);

        adView = (MoPubView) findViewById(R.id.adview);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Connects here and disconnects in onStop. initMap runs from onConnected, so map setup
		// waits for the client and can then read its location.
		apiClient.connect();
		((MinibusApp) getApplication()).getTracker();
		com.google.android.gms.analytics.h.a((Context) this).a(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.a();
	}

	@Override
	public void onStop() {
		apiClient.disconnect();
		com.google.android.gms.analytics.h.a((Context) this).c(this);
		super.onStop();
	}

	/**
	 * Once googleMap is set, further connections do not request the map again, so setupMap is not
	 * repeated.
	 */
	private void initMap() {
		if (googleMap == null) {
			MapView mapFrag = (MapView) findViewById(R.id.map_view);
			mapFrag.a(this);
		}
	}

	private void setupMap() {
		googleMap.a(1);
		googleMap.b().a(true);
		googleMap.c(true);
		googleMap.b(true);
		googleMap.a((com.google.android.gms.maps.i) this);
		googleMap.a((com.google.android.gms.maps.k) this);
		// Order of preference: stored coordinates, then lookup by address, then the client's
		// location, then fixed coordinates.
		if (latitude > 0 && longitude > 0) {
			selectedPosition = new LatLng(latitude,longitude);
			googleMap.a(new MarkerOptions().a(selectedPosition).a(true));
			googleMap.a(com.google.android.gms.maps.b.a(selectedPosition, 17));
		} else if (address!=null && !address.isEmpty()) {
			// The lookup gets the address and null as its second element.
			new StartLocationLoader(this, this).execute(
					new String[] { address, null });
		} else {
			Location myLocation = null;
			// The location is read only while connected. Otherwise it stays null and the fixed
			// coordinates below are used.
			if (apiClient.isConnected()) {
				myLocation = com.google.android.gms.location.l.b.a(apiClient);
			}
			if (myLocation != null) {
				LatLng ll = new LatLng(myLocation.getLatitude(),
						myLocation.getLongitude());

				googleMap.a(com.google.android.gms.maps.b.a(ll, 16));
			} else {
				// fallback to HK
				googleMap.a(com.google.android.gms.maps.b.a(
						new LatLng(22.396428, 114.109497), 11));
			}
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		initMap();
	}

	@Override
	protected void onPause() {
		mapView.b();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
        if (adView!=null) {
            adView.destroy();
        }
		mapView.c();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapView.d();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.b(outState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		as.a(menu.add(0, 1, 0, R.string.ok), 6);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Item 1 is the one added in onCreateOptionsMenu. Both it and Up go through finish(), so
		// either one returns the current selection.
		case 1:
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void finish() {
		// With no selection, no result is set and the caller sees RESULT_CANCELED.
		if (selectedPosition!=null) {
			Intent data = new Intent();
			Bundle extras = new Bundle();
			extras.putDouble("lat", selectedPosition.a);
			extras.putDouble("lng", selectedPosition.b);
			// The address is sent as the field holds it and may be null when none was passed in.
			extras.putString("address", address);
			data.putExtras(extras);
			setResult(RESULT_OK, data);
		}
		super.finish();
	}

	@Override
	public void a(LatLng latLng) {
		googleMap.a();
		googleMap.a(new MarkerOptions().a(latLng).a(
				true));

		selectedPosition = latLng;
		new LocationTitleTask(this, this).execute(new Double[] { Double.valueOf(latLng.a),
				Double.valueOf(latLng.b) });
	}

	@Override
	public void a(com.google.android.gms.maps.model.d marker) {
		
	}

	@Override
	public void b(com.google.android.gms.maps.model.d marker) {
		// The selection follows the marker passed in, and a title lookup runs for its position.
		selectedPosition = marker.c();
		new LocationTitleTask(this, this).execute(new Double[] { Double.valueOf(marker.c().a),
				Double.valueOf(marker.c().b) });
	}

	@Override
	public void c(com.google.android.gms.maps.model.d marker) {
		
	}

	@Override
	public void a(c map) {
		// googleMap must be set before setupMap, which uses it throughout.
		googleMap = map;
		setupMap();
	}
}
