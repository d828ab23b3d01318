/*
 * Shows one route direction on a Google map. The MapView is created with the activity and the map
 * is requested asynchronously. Once the map is delivered, it is configured and a single background
 * task starts with a KML address built from the direction's map id. drawRoute turns a parsed
 * KmlDocument into one polyline plus colored markers on the googleMap field, so it needs
 * onMapReady to have run first. Create, resume, pause, low-memory, save and destroy events are
 * forwarded to the MapView, and a banner ad is requested as in the other screens.
 */
package com.zalrolia.minibus;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.zalrolia.minibus.kml.KmlDocument;
import com.zalrolia.minibus.kml.Placemark;
import com.zalrolia.minibus.model.Direction;
import com.zalrolia.minibus.model.Route;
import com.zalrolia.minibus.task.KmlLoadTask;
import com.zalrolia.minibus.util.AppUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mopub.mobileads.MoPubView;

import java.util.List;

public class KMLMapActivity extends AppCompatActivity implements OnMapReadyCallback {
	MapView mapView;
	GoogleMap googleMap;
	FrameLayout progressBarHolder;
	/**
	 * The task is created along with the activity instance. It runs at most once because
	 * onMapReady executes it only while it is still pending, and onDestroy cancels it.
	 */
	private final KmlLoadTask loadTask = new KmlMapLoadTask(this);
	private Direction direction;
	private Route route;
	private MoPubView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(AppUtils.getThemeResource(this));
		setContentView(R.layout.map);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		progressBarHolder = (FrameLayout) findViewById(R.id.progressBarHolder);
		progressBarHolder.setVisibility(View.VISIBLE);
		direction = getIntent().getParcelableExtra("direction");
		route = getIntent().getParcelableExtra("route");
		getSupportActionBar().setTitle(route.getNumber() + " " + direction.getName());

		// Initialize the maps library before any map-specific initialization happens.
		MapsInitializer.initialize(this);
		mapView = (MapView) findViewById(R.id.map_view);
		// The MapView needs the saved state here, along with the lifecycle calls forwarded below,
		// for the map to work.
		mapView.onCreate(savedInstanceState);
		mapView.setEnabled(false);
		loadMap();
		// setup ads
		adView = (MoPubView) findViewById(R.id.adview);
		if (!"com.zalrolia.minibus".contains("pro")) {
			adView.setAdUnitId(getString(R.string.mopub_adunit));
			adView.loadAd();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		((MinibusApp) getApplication()).getTracker();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		// loadMap runs from both onCreate and onResume, and each call requests the map again until
		// onMapReady has stored it.
		loadMap();
	}

	@Override
	public void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}

	private void loadMap() {
		if (this.googleMap == null) {
			// Request the map; it is delivered to onMapReady when ready.
			mapView.getMapAsync(this);
		}
	}

	private void configureMap() {
		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		googleMap.setMyLocationEnabled(true);
		googleMap.setBuildingsEnabled(true);
		// Reserves 150 pixels at the top, which shifts the map controls and the visual center
		// down.
		googleMap.setPadding(0, 150, 0, 0);
		googleMap.getUiSettings().setZoomControlsEnabled(true);
		// Traffic stays off unless the show_traffic preference is set.
		SharedPreferences settings = getSharedPreferences("MBPrefsFile", MODE_PRIVATE);
		boolean showTraffic = settings.getBoolean("show_traffic", false);
		googleMap.setTrafficEnabled(showTraffic);
		// Opens at a fixed point at zoom 11 each time the map is delivered.
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(22.396428, 114.109497), 11));
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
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
	protected void onDestroy() {
		// Destroy the AdView.
		if (adView != null) {
			adView.destroy();
		}

		// cancel(true) may interrupt a running download so that no work continues after the
		// activity is gone.
		loadTask.cancel(true);
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem aItem) {
		switch (aItem.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(aItem);
	}

	void drawRoute(KmlDocument kmlDocument) {
		// Draw route polyline
		PolylineOptions polylineOptions = new PolylineOptions();
		polylineOptions.width(10.0F);
		// Alpha 0x90 is 144 of 255, about 56% opaque red.
		polylineOptions.color(0x90FF0000);
		// Every line with at least two points is appended to the same polyline, so separate KML
		// lines are joined end to start into one path, and one-point lines are dropped. For
		// example, lines [A,B], [C] and [D,E] give the path A-B-D-E.
		for (List<LatLng> line : kmlDocument.getLines()) {
			if (line.size() > 1)
				polylineOptions.addAll(line);
		}
		googleMap.addPolyline(polylineOptions);

		// Draw markers
		int index = 0;
		// index counts every placemark, including ones without a point, so first and last mean
		// list positions, not drawn markers. Middle placemarks stay red. With a single
		// placemark, the first-placemark hue wins.
		for (Placemark placemark : kmlDocument.getPlacemarks()) {
			float icon = BitmapDescriptorFactory.HUE_RED;
			if (index == 0) {
				icon = BitmapDescriptorFactory.HUE_BLUE; // the first placemark
			} else if (index == kmlDocument.getPlacemarks().size() - 1) {
				icon = BitmapDescriptorFactory.HUE_GREEN; // the last placemark
			}
			// Placemarks without a point draw nothing but still advance index.
			if (placemark.getPoint() != null) {
				googleMap.addMarker((new MarkerOptions()).position(placemark.getPoint())
					.title(placemark.getName())
					.icon(BitmapDescriptorFactory.defaultMarker(icon)));
			}
			index++;
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.googleMap = googleMap;
		// The direction's map id is the only variable part of the download address.
		String kmlUrl = "https://maps.google.com.hk/maps/ms?ie=UTF8&t=m&vpsrc=6&f=d&authuser=0&msa=0&output=kml&msid=" + direction.getMapId();
		// An AsyncTask can be executed only once, and repeated loadMap calls can deliver the map
		// more than once, so this status check keeps a second delivery from throwing.
		if (loadTask.getStatus() == AsyncTask.Status.PENDING) {
			loadTask.execute(kmlUrl); // download a KML file, parse and draw on map
		}
		// configureMap runs after the download starts, so the download overlaps the map setup.
		configureMap();
	}
}
