/*
 * Shows a map centred on a location taken from the intent and lets the user move a draggable
 * marker by tapping or dragging; the final position is returned as the activity result. The map is
 * requested asynchronously from onCreate and onResume. onMapReady keeps the first map it receives,
 * starts the KML download when a kml id was passed, and places the camera and marker. Each new
 * position starts a ReportErrorTask, and finish packs the current location into the result.
 */
package com.zalrolia.minibus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.zalrolia.minibus.kml.KmlDocument;
import com.zalrolia.minibus.task.KmlLoadTask;
import com.zalrolia.minibus.util.AppUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReportActivity extends AppCompatActivity implements GoogleMap.OnMapClickListener, OnMapReadyCallback,
		GoogleMap.OnMarkerDragListener {
	private MapView mapView;

	private GoogleMap googleMap;

	private LatLng location;

	private Marker marker;

	private String kmlId;

	/**
	 * This is a single AsyncTask instance, so it can run once; onMapReady executes it only for the
	 * first map, and onDestroy cancels it.
	 */
	private final KmlLoadTask kmlTask = new ReportResultTask(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(AppUtils.getThemeResource(this));
		setContentView(R.layout.map);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// When the intent has no lat or lng extras, these fixed defaults are used.
		double lat = this.getIntent().getDoubleExtra("lat", 22.396428);
		double lng = this.getIntent().getDoubleExtra("lng", 114.109497);
		this.location = new LatLng(lat, lng);
		getSupportActionBar().setTitle(
				this.getIntent().getStringExtra("title"));
		kmlId = this.getIntent().getStringExtra("kml");
		MapsInitializer.initialize(this);

		mapView = (MapView) findViewById(R.id.map_view);
		// MapView needs the activity lifecycle forwarded to it; this call and the onResume,
		// onPause, onDestroy, onLowMemory and onSaveInstanceState overrides do that.
		mapView.onCreate(savedInstanceState);

		initMap();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Get tracker.
		((MinibusApp) getApplication()).getTracker();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();

		// initMap runs again here, but it asks for a map only while none has been kept.
		initMap();
	}

	@Override
	public void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}

	/**
	 * Initialise the map.
	 */
	private void initMap() {
		if (googleMap == null) {
			((MapView) findViewById(R.id.map_view)).getMapAsync(this);
		}
	}

	@Override
	public void onMapReady(GoogleMap map) {
		// Both onCreate and onResume may have requested a map, so only the first callback is used.
		if (googleMap == null) {
			googleMap = map;

			// check if map is created successfully or not
			if (googleMap != null) {
				if (kmlId != null) {
					String kmlUrl = "https://maps.google.com.hk/maps/ms?ie=UTF8&t=m&vpsrc=6&f=d&authuser=0&msa=0&output=kml&msid="
							+ kmlId;
					// The KML id is appended to a fixed maps URL, and the task downloads the
					// result.
					kmlTask.execute(kmlUrl);
				}
				this.initCameraAndMarker();
			}
		}
	}

	private void initCameraAndMarker() {
		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		googleMap.setOnMapClickListener(this);
		googleMap.setOnMarkerDragListener(this);
		// Zoom level 18 starts the view close in on the location.
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(this.location, 18));
		MarkerOptions markerOpt = new MarkerOptions().position(this.location);
		markerOpt.draggable(true);
		marker = googleMap.addMarker(markerOpt);
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		kmlTask.cancel(true);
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

		MenuItem item = menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, R.string.ok);
		MenuItemCompat.setShowAsAction(
				item,
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Both the OK item and Up fall through to finish, which sets the result.
		case Menu.FIRST:
		case android.R.id.home:
			this.finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void finish() {
		// The result carries the lat and lng extras with RESULT_OK.
		if (this.location != null) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putDouble("lat", this.location.latitude);
			bundle.putDouble("lng", this.location.longitude);
			intent.putExtras(bundle);
			this.setResult(RESULT_OK, intent);
		}
		super.finish();
	}

	void drawRoutes(KmlDocument kmlDocument) {

		// Polyline options for the route lines.
		PolylineOptions rectOptions = new PolylineOptions();
		rectOptions.width(5.0F);
		rectOptions.color(0x80FEFED7);
		// Every line with at least two points is appended to one PolylineOptions, so the lines are
		// joined end to end into a single polyline; for example, lines [a,b], [c] and [d,e] give
		// a,b,d,e, and the one-point line is skipped.
		Iterator<ArrayList<LatLng>> it = kmlDocument.getLines().iterator();
		List<LatLng> line = null;
		while (it.hasNext()) {
			line = it.next();
			if (line.size() > 1) {
				rectOptions.addAll(line);
			}
		}
		googleMap.addPolyline(rectOptions);

	}

	@Override
	public void onMapClick(final LatLng point) {
		// The old marker is removed before the new one is added, so a tap replaces it.
		if (marker != null) {
			marker.remove();
		}
		MarkerOptions markerOpt = new MarkerOptions().position(point);
		markerOpt.draggable(true);
		marker = googleMap.addMarker(markerOpt);
		this.location = point;
		// Each tap and each drag end starts a new ReportErrorTask with the point's latitude and
		// longitude.
		new ReportErrorTask(this, this).execute(point.latitude, point.longitude);
	}

	@Override
	public void onMarkerDragStart(Marker draggedMarker) {
	}

	@Override
	public void onMarkerDragEnd(final Marker draggedMarker) {
		// The dragged marker stays where it was dropped; only location is updated before the task
		// runs.
		this.location = draggedMarker.getPosition();
		new ReportErrorTask(this, this).execute(draggedMarker.getPosition().latitude, draggedMarker
				.getPosition().longitude);

	}

	@Override
	public void onMarkerDrag(Marker draggedMarker) {
	}
}
