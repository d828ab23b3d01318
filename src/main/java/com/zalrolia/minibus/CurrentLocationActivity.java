/*
 * Shows the stops of a list of routes as markers around a given location, and opens a route's
 * details when a marker's info window is tapped. onCreate reads the location, address and
 * parcelable route list from the intent, and it closes with a toast when no location is given.
 * Otherwise it creates the MapView and requests the map. onMapReady keeps the first map delivered
 * and calls drawRoutes, which centres the camera, adds one marker per route and records each
 * marker's route in routeMarkers. onInfoWindowClick uses that lookup to start RouteDetailActivity.
 */
package com.zalrolia.minibus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.zalrolia.minibus.model.Route;
import com.zalrolia.minibus.util.AppUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mopub.mobileads.MoPubView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CurrentLocationActivity extends AppCompatActivity implements GoogleMap.OnInfoWindowClickListener,
		OnMapReadyCallback {
	private MapView mapView;
	private GoogleMap googleMap;
	private double latitude;
	private double longitude;
	private String address;
	private LatLng position;
	/**
	 * Route objects from the intent; when null, drawRoutes adds no markers and leaves routeMarkers
	 * unset.
	 */
	private List routes;
    /**
     * Maps each added marker to the Route it stands for; filled in drawRoutes and read on info
     * window clicks.
     */
    private Map routeMarkers;
    private MoPubView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(AppUtils.getThemeResource(this));
		setContentView(R.layout.map);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		latitude = getIntent().getDoubleExtra("lat", 0);
		longitude = getIntent().getDoubleExtra("lng", 0);
		address = getIntent().getStringExtra("address");
		routes = getIntent().getParcelableArrayListExtra("routes");
		getSupportActionBar().setTitle(address);

		// A zero in either coordinate, including the 0 default for a missing extra, counts as no
		// location and closes the screen.
		if (latitude != 0 && longitude != 0) {
			position = new LatLng(latitude, longitude);

			// Gets the MapView from the XML layout and creates it
			MapsInitializer.initialize(this);
			mapView = (MapView) findViewById(R.id.map_view);
			mapView.onCreate(savedInstanceState);
			initMap();

            adView = (MoPubView) findViewById(R.id.adview);
            // The test is on a constant string that holds no "pro", so the ad unit is set and
            // loaded whenever the map is shown.
            if (!"com.zalrolia.minibus".contains("pro")) {
                adView.setAdUnitId(getString(R.string.mopub_adunit));
                adView.loadAd();
            }
		} else {
			Toast.makeText(
					getApplicationContext(),
					getString(R.string.map_not_avail), Toast.LENGTH_SHORT)
					.show();
			this.finish();
		}
	}

    @Override
	public void onStart() {
		super.onStart();
		((MinibusApp) getApplication()).getTracker();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// initMap only requests while googleMap is still null, so once the first map is stored
		// this call does nothing.
		initMap();
	}

	@Override
	public void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}

	private void initMap() {
		if (this.googleMap == null) {
			MapView mapFrag = (MapView) findViewById(R.id.map_view);
			mapFrag.getMapAsync(this);
		}
	}

	private void drawRoutes() {
		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		googleMap.getUiSettings().setZoomControlsEnabled(true);
		googleMap.setMyLocationEnabled(true);
		googleMap.setBuildingsEnabled(true);
		// Top padding of 150 pixels moves the controls and the camera's centre down by that
		// amount.
		googleMap.setPadding(0, 150, 0, 0);
		googleMap.setOnInfoWindowClickListener(this);
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 16));
		if (routes!=null) {
            routeMarkers = new HashMap();
            for(Iterator i = routes.iterator(); i.hasNext();) {
                Route routeDetail = (Route) i.next();
                // A route numbered 12 and named Central gets the title "12 Central"; the snippet
                // starts as the stop name.
                String title = routeDetail.getNumber() + " " +
                        routeDetail.getRouteName();
                String snippet = routeDetail.getStopName();
                // A stop located by geocoding gets the approx label appended to its name.
                if ("geocode".equals(routeDetail.getSource())) {
                    snippet += " (" + getString(R.string.approx) + ")";
                }
                int iconId = R.drawable.ic_red;
                // Types starting with "g" get the green icon; all others get red.
                if (routeDetail.getType().startsWith("g")) {
                    iconId = R.drawable.ic_green;
                }
                // An anchor of 0.5, 0.5 puts the icon's centre, not its bottom edge, on the stop's
                // coordinates.
                Marker marker = googleMap.addMarker(new MarkerOptions().position(new LatLng(routeDetail.getLatitude(), routeDetail.getLongitude())).anchor(0.5f, 0.5f).title(title).snippet(snippet).icon(BitmapDescriptorFactory.fromResource(iconId)));
                // Markers are the keys, so a tapped info window can be traced back to its route.
                this.routeMarkers.put(marker, routeDetail);
            }
        }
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
		// the map is not created when the activity finishes early without a location
		if (mapView != null) {
			mapView.onDestroy();
		}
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
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		Route route = (Route) this.routeMarkers.get(marker);
		// A marker with no recorded route opens nothing.
		if (route!=null) {
			Intent intent = new Intent().setClass(this, RouteDetailActivity.class);
			// The Route goes out as an extra, so it must be parcelable, as reading the intent's
			// list already requires.
			intent.putExtra("route", route);
			startActivity(intent);
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// onCreate and onResume both ask before the first answer; the second delivery is ignored.
		if (this.googleMap != null) return;
		this.googleMap = googleMap;
		drawRoutes();
	}
}
