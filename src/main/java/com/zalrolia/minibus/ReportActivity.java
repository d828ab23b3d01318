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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Map screen for choosing a location by tapping or by dragging the marker. Every pick starts
 * ReportErrorTask, and finish() returns the last location picked.
 */
public class ReportActivity extends AppCompatActivity implements com.google.android.gms.maps.i,
		GoogleMap.OnMarkerDragListener {
	private MapView mapView;

	private GoogleMap googleMap;

	private LatLng location;

	private Marker marker;

	private String kmlId;

	private final KmlLoadTask kmlTask = new ReportResultTask(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(AppUtils.getThemeResource(this));
		setContentView(R.layout.map);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Without extras, the map opens at these default coordinates.
		double lat = this.getIntent().getDoubleExtra("lat", 22.396428);
		double lng = this.getIntent().getDoubleExtra("lng", 114.109497);
		this.location = new LatLng(lat, lng);
		getSupportActionBar().setTitle(
				this.getIntent().getStringExtra("title"));
		kmlId = this.getIntent().getStringExtra("kml");
		MapsInitializer.a(this);

		mapView = (MapView) findViewById(R.id.map_view);
		mapView.a(savedInstanceState);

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
		mapView.a();

		// initMap also runs on resume in case the map was unavailable in onCreate. The null check
		// on googleMap ensures setup runs only once.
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
			googleMap = ((MapView) findViewById(R.id.map_view)).getMap();

			// check if map is created successfully or not
			if (googleMap != null) {
				if (kmlId != null) {
					String kmlUrl = "https://maps.google.com.hk/maps/ms?ie=UTF8&t=m&vpsrc=6&f=d&authuser=0&msa=0&output=kml&msid="
							+ kmlId;
					// kmlTask is a single AsyncTask instance and can be executed only once. That
					// is guaranteed because this branch runs only while googleMap is first being
					// set.
					kmlTask.execute(kmlUrl);
				}
				this.initCameraAndMarker();
			}
		}
	}

	private void initCameraAndMarker() {
		googleMap.a(GoogleMap.MAP_TYPE_NORMAL);
		googleMap.a((com.google.android.gms.maps.i) this);
		googleMap.a((GoogleMap.OnMarkerDragListener) this);
		googleMap.a(CameraUpdateFactory.newLatLngZoom(this.location, 18));
		MarkerOptions markerOpt = new MarkerOptions().a(this.location);
		markerOpt.a(true);
		marker = googleMap.a(markerOpt);
	}

	@Override
	protected void onPause() {
		mapView.b();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The KML load is cancelled so its result is not applied after the activity is gone.
		kmlTask.cancel(true);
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

		MenuItem item = menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, R.string.ok);
		MenuItemCompat.setShowAsAction(
				item,
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST:
		case android.R.id.home:
			this.finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void finish() {
		// location is set in onCreate, so every exit path returns RESULT_OK with lat/lng. That
		// covers the OK item, Up and Back.
		if (this.location != null) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putDouble("lat", this.location.a);
			bundle.putDouble("lng", this.location.b);
			intent.putExtras(bundle);
			this.setResult(RESULT_OK, intent);
		}
		super.finish();
	}

	private void drawRoutes(KmlDocument kmlDocument) {

		// Polyline options for the route lines.
		PolylineOptions rectOptions = new PolylineOptions();
		rectOptions.a(5.0F);
		rectOptions.a(-R.attr.drawerArrowStyle);
		Iterator<ArrayList<LatLng>> it = kmlDocument.getLines().iterator();
		List<LatLng> line = null;
		while (it.hasNext()) {
			line = it.next();
			// Lines with fewer than two points are skipped.
			if (line.size() > 1) {
				rectOptions.a(line);
			}
		}
		googleMap.a(rectOptions);

	}

	@Override
	public void a(final LatLng point) {
		if (marker != null) {
			marker.a();
		}
		MarkerOptions markerOpt = new MarkerOptions().a(point);
		markerOpt.a(true);
		marker = googleMap.a(markerOpt);
		// location tracks the latest tapped point, which finish() returns.
		this.location = point;
		new ReportErrorTask(this, this).execute(point.a, point.b);
	}

	@Override
	public void a(Marker draggedMarker) {
	}

	@Override
	public void b(final Marker draggedMarker) {
		// After a drag, the marker's final position becomes the location to return.
		this.location = draggedMarker.c();
		new ReportErrorTask(this, this).execute(draggedMarker.c().a, draggedMarker
				.c().b);

	}

	@Override
	public void c(Marker draggedMarker) {
	}
}
