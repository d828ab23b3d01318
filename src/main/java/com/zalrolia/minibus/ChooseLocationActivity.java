/*
 * Lets the user pick a point on a map and returns it to the caller as a result. onCreate reads the
 * starting address and coordinates from the intent, and onStart connects the location client. Once
 * connected, onConnected asks the MapView for its map, and onMapReady stores it and lets setupMap
 * choose the starting view. Map clicks and marker drags both update selectedPosition and start a
 * LocationTitleTask. finish returns selectedPosition and the address field only when a point has
 * been chosen, and every lifecycle step is forwarded to the MapView.
 */
package com.zalrolia.minibus;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.zalrolia.minibus.util.AppUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mopub.mobileads.MoPubView;

public class ChooseLocationActivity extends AppCompatActivity implements
		GoogleApiClient.ConnectionCallbacks, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerDragListener,
		OnMapReadyCallback {
	private MapView mapView;
	GoogleMap googleMap;
	private GoogleApiClient apiClient;
	private double latitude=0;
	private double longitude=0;
	String address;
	/**
	 * Null until the intent gives usable coordinates or the user taps or drags; finish sends a
	 * result only when it is set.
	 */
	LatLng selectedPosition;
	private MoPubView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(AppUtils.getThemeResource(this));
		setContentView(R.layout.map);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Gets the MapView from the XML layout and creates it
		MapsInitializer.initialize(this);
		mapView = (MapView) findViewById(R.id.map_view);
		mapView.onCreate(savedInstanceState);

		apiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this).addApi(LocationServices.API)
				.build();

		address = getIntent().getStringExtra("address");
		// Missing extras default to -1, which fails the positive check in setupMap, so the screen
		// then falls back to the address or the device location.
		latitude = getIntent().getDoubleExtra("lat", -1);
		longitude = getIntent().getDoubleExtra("lng", -1);
		if (address!=null && !address.isEmpty())
			getSupportActionBar().setTitle(address);

        adView = (MoPubView) findViewById(R.id.adview);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The map is requested only after this connection succeeds, through onConnected, so
		// setupMap can read the last known location.
		apiClient.connect();
		((MinibusApp) getApplication()).getTracker();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onStop() {
		apiClient.disconnect();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}

	private void initMap() {
		// Once a map has been stored, later reconnects do not request it again.
		if (googleMap == null) {
			MapView mapFrag = (MapView) findViewById(R.id.map_view);
			mapFrag.getMapAsync(this);
		}
	}

	private void setupMap() {
		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		googleMap.getUiSettings().setZoomControlsEnabled(true);
		googleMap.setMyLocationEnabled(true);
		googleMap.setBuildingsEnabled(true);
		googleMap.setOnMapClickListener(this);
		googleMap.setOnMarkerDragListener(this);
		// Both coordinates must be above zero: 22.3 and 114.1 put a draggable marker there at zoom
		// 17, while the -1 defaults or any zero or negative coordinate fall through to the next
		// branches.
		if (latitude > 0 && longitude > 0) {
			selectedPosition = new LatLng(latitude,longitude);
			googleMap.addMarker(new MarkerOptions().position(selectedPosition).draggable(true));
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(selectedPosition, 17));
		} else if (address!=null && !address.isEmpty()) {
			new StartLocationLoader(this, this).execute(
					new String[] { address, null });
		} else {
			Location myLocation = null;
			// getLastLocation is only asked through a connected client; with no client or no fix,
			// the camera uses the fixed fallback at zoom 11 instead of zoom 16 around the device.
			if (apiClient.isConnected()) {
				myLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
			}
			if (myLocation != null) {
				LatLng ll = new LatLng(myLocation.getLatitude(),
						myLocation.getLongitude());

				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 16));
			} else {
				// fallback to HK
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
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
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
        if (adView!=null) {
            adView.destroy();
        }
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is the OK action that onOptionsItemSelected matches.
		MenuItemCompat.setShowAsAction(menu.add(0, 1, 0, R.string.ok), 6);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// OK and Up both end in finish, which decides whether a result is returned.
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
		// Without a chosen point setResult is never called, so the caller gets the default
		// canceled result.
		if (selectedPosition!=null) {
			Intent data = new Intent();
			Bundle extras = new Bundle();
			extras.putDouble("lat", selectedPosition.latitude);
			extras.putDouble("lng", selectedPosition.longitude);
			extras.putString("address", address);
			data.putExtras(extras);
			setResult(RESULT_OK, data);
		}
		super.finish();
	}

	@Override
	public void onMapClick(LatLng latLng) {
		// Clearing first keeps a single marker, removing the earlier one, including any placed by
		// setupMap.
		googleMap.clear();
		googleMap.addMarker(new MarkerOptions().position(latLng).draggable(true));

		selectedPosition = latLng;
		new LocationTitleTask(this, this).execute(latLng.latitude, latLng.longitude);
	}

	@Override
	public void onMarkerDragStart(Marker marker) {
		
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
		// The dragged marker's final position becomes the selection, and its title is looked up
		// again as for a click.
		selectedPosition = marker.getPosition();
		new LocationTitleTask(this, this).execute(marker.getPosition().latitude,
				marker.getPosition().longitude);
	}

	@Override
	public void onMarkerDrag(Marker marker) {
		
	}

	@Override
	public void onMapReady(GoogleMap map) {
		googleMap = map;
		setupMap();
	}
}
