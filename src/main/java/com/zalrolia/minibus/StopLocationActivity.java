/*
 * Shows the stops of a route on a map and lets the user step between them, open Street View and
 * report a stop. onCreate keeps the stops with nonzero coordinates in stopIds, picks the requested
 * current stop and asks for the map. onMapReady starts the KML route download, and setupMap places
 * one marker per located stop. moveToStop is the single path that changes currentStop and
 * currentIndex, for the buttons, the stop name and marker taps. Reporting chains a confirm dialog,
 * ReportActivity and a second dialog into ReportSubmitTask.
 */
package com.zalrolia.minibus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrolia.minibus.kml.KmlDocument;
import com.zalrolia.minibus.model.Stop;
import com.zalrolia.minibus.util.AppUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StopLocationActivity extends AppCompatActivity implements OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {
	
	/**
	 * Package-private so that OpenReportListener and SubmitReportListener can read the stop being
	 * shown.
	 */
	Stop currentStop;
    private ArrayList stops;
    /**
     * Maps marker id to Stop, used to find the tapped stop in onMarkerClick.
     */
    private Map markerStops;
	/**
	 * Maps Stop to Marker, used by moveToStop to open the chosen marker's info window.
	 */
	private Map stopMarkers;
	/**
	 * Keys run 0, 1, 2 and so on, in list order, for located stops only, and the values are their
	 * stop ids; because the keys are consecutive from 0, an index from indexOfValue equals the
	 * key.
	 */
	private SparseIntArray stopIds = new SparseIntArray();
	private int currentIndex;
    private final String apiUrl = "http://api.transit.example/";
    private MapView mapView;
    private MoPubView adView;
	String kmlId;
    /**
     * Created with the activity; an AsyncTask runs only once, so onMapReady executes it only while
     * it is still PENDING.
     */
    private StopKmlLoadTask kmlTask = new StopKmlLoadTask(this);
	GoogleMap googleMap;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setTheme(AppUtils.getThemeResource(this));
		setContentView(R.layout.stopmap);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		stopMarkers = new HashMap();
		markerStops = new HashMap();
		stops = getIntent().getParcelableArrayListExtra("stops");
		
		if (stops == null || stops.size() == 0) {
            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.map_not_avail),
                    Toast.LENGTH_SHORT);
            toast.show();
			finish();
		} else {
			int index = 0;
			for (Iterator i = stops.iterator(); i.hasNext();) {
				Stop stop = (Stop) i.next();
				// A stop counts as located only if both coordinates are nonzero. Example: ids 11
				// located, 12 without a location and 13 located give stopIds {0:11, 1:13}.
				if (stop.getLatitude() != 0 && stop.getLongitude() != 0) {
					stopIds.append(index++, stop.getId());
				}
			}
			// With current 13 in that example, currentIndex is 1. An id not among the located
			// stops gives -1, and get(-1) returns 0, so currentStop becomes the stop with id 0 if
			// there is one, and otherwise null, which closes the screen.
			currentIndex = stopIds.indexOfValue(getIntent().getIntExtra("current", 0));
			getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
			currentStop = findStopById(stopIds.get(currentIndex));

            if (currentStop == null || currentStop.getLatitude() == 0 || currentStop.getLongitude() == 0) {
                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.map_not_avail),
                        Toast.LENGTH_SHORT);
                toast.show();
                finish();
            } else {
                findViewById(R.id.previous_stop).setOnClickListener(new StopLocationClickListener(this));
                findViewById(R.id.next_stop).setOnClickListener(new NextStopClickListener(this));
                findViewById(R.id.stop_name).setOnClickListener(new StopNameClickListener(this));

                kmlId = getIntent().getStringExtra("kml");
                MapsInitializer.initialize(this);
                mapView = (MapView)findViewById(R.id.map_view);
                mapView.onCreate(savedInstanceState);

                loadMap();

                adView = (MoPubView)findViewById(R.id.adview);
                // The literal package name holds no "pro", so the ad unit is always set and
                // loaded.
                if (!"com.zalrolia.minibus".contains("pro")) {
                    adView.setAdUnitId(getString(R.string.mopub_adunit));
                    adView.loadAd();
                }
            }
		}
	}

	@Override
	public void onStart() {
		super.onStart();
        ((MinibusApp)getApplication()).getTracker();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

    @Override
	public void onResume() {
		super.onResume();
		// MapView must receive the activity lifecycle calls, here and in onPause, onLowMemory,
		// onSaveInstanceState and onDestroy.
		mapView.onResume();
		// Only asks for the map while none has been delivered. onMapReady ignores a second answer,
		// so setupMap runs once.
		loadMap();
	}

    @Override
    public void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }

    /**
     * getMapAsync answers later through onMapReady on the main thread; the view is looked up again
     * rather than taken from the mapView field.
     */
    private void loadMap() {
        if (googleMap == null) {
            MapView mapView = (MapView)findViewById(R.id.map_view);
            mapView.getMapAsync(this);
        }
    }

    private void setupMap() {
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.setMyLocationEnabled(true);
        googleMap.setBuildingsEnabled(true);
        // The padding, in pixels, keeps the camera target and controls clear of 150 at the top and
        // 130 at the bottom.
        googleMap.setPadding(0, 150, 0, 130);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        SharedPreferences prefs = this.getSharedPreferences("MBPrefsFile", MODE_PRIVATE);
        // The traffic layer follows the show_traffic preference and is off when that preference
        // was never set.
        googleMap.setTrafficEnabled(prefs.getBoolean("show_traffic", false));
        googleMap.setOnInfoWindowClickListener(this);
        googleMap.setOnMarkerClickListener(this);

        LatLng target = new LatLng(currentStop.getLatitude(), currentStop.getLongitude());
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(target, 17));

        // Here index counts every stop, including those without coordinates, unlike the stopIds
        // keys. If the first stop has no location, no marker is blue.
        int index = 0;
        for (Iterator i = stops.iterator(); i.hasNext(); index++) {
            Stop stop = (Stop) i.next();
            if (stop.getLatitude() != 0 && stop.getLongitude() != 0) {
                // Red markers, with a blue first stop and a green last stop.
                float hue = BitmapDescriptorFactory.HUE_RED;
                if (index == 0) {
                    hue = BitmapDescriptorFactory.HUE_BLUE;
                } else if (index == stops.size() - 1) {
                    hue = BitmapDescriptorFactory.HUE_GREEN;
                }

                String snippet = null;
                // Geocode-sourced stops get an approximate note as the marker snippet; other stops
                // get no snippet.
                if ("geocode".equals(stop.getSource())) {
                    snippet = " (" + getString(R.string.approx) + ")";
                }
                Marker marker = googleMap.addMarker(new MarkerOptions().
                        position(new LatLng(stop.getLatitude(), stop.getLongitude())).
                        title(stop.getName()).
                        snippet(snippet).
                        icon(BitmapDescriptorFactory.defaultMarker(hue)));

                stopMarkers.put(stop, marker);
                markerStops.put(marker.getId(), stop);
            }
        }
        // Direction 0 shows the current stop's name and opens its info window, which needs the
        // markers just added.
        moveToStop(0);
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
        // adView and mapView stay null when onCreate finished early, hence the checks; kmlTask
        // always exists.
        if (adView != null) {
            adView.destroy();
        }
        // After cancel, onPostExecute is not called, so no route is drawn on this destroyed
        // screen.
        kmlTask.cancel(true);
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem report = menu.add(0, 1001, 1, R.string.report);
        // 6 is MenuItem's SHOW_AS_ACTION_ALWAYS (2) plus SHOW_AS_ACTION_WITH_TEXT (4).
        MenuItemCompat.setShowAsAction(report, 6);

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        // 1001 is the report item's id from onCreateOptionsMenu; OK opens ReportActivity through
        // OpenReportListener, and cancel just closes the dialog.
        case 1001:
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(R.string.ok, new OpenReportListener(this));
            builder.setNegativeButton(R.string.cancel, null);
            builder.setTitle(R.string.report_dialog);
            builder.setMessage(R.string.report_message);
            builder.show();

            break;
		case android.R.id.home:
			finish();

			break;
		}
		return super.onOptionsItemSelected(item);
	}

    /**
     * Linear search over all stops, located or not; returns the first match, or null when no stop
     * has that id.
     */
    private Stop findStopById(int id) {
        for (Iterator i = stops.iterator(); i.hasNext();) {
            Stop stop = (Stop) i.next();
            if (stop.getId() == id) {
                return stop;
            }
        }
        return null;
    }

    /**
     * direction is a step in stopIds keys: -1, 0, 1, or any offset from onMarkerClick. Requires
     * googleMap and the markers from setupMap.
     */
    void moveToStop(int direction) {
        // SparseIntArray.get returns 0 for a missing key, so stepping past either end does
        // nothing, e.g. direction 1 from the last of 3 stops asks for key 3; only positive ids
        // count as found.
        int newStopId = stopIds.get(currentIndex + direction);
        if (newStopId > 0) {
            currentStop = findStopById(newStopId);
            String stopName = currentStop.getName();
            if ("geocode".equals(currentStop.getSource())) {
                stopName += " (" + getString(R.string.approx) + ")";
            }
            TextView textView = (TextView)findViewById(R.id.stop_name);
            textView.setText(stopName);
            LatLng target = new LatLng(currentStop.getLatitude(), currentStop.getLongitude());
            MapsInitializer.initialize(this);
            // Animate the map move when panning the stop names
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(target, 17));
            // Every stop reachable here has a marker, since stopIds and the markers both hold only
            // the located stops.
            Marker marker = (Marker)stopMarkers.get(currentStop);
            marker.showInfoWindow();

            currentIndex += direction;
        }
    }

	/**
	 * Joins every line of two or more points into one polyline, so separate KML lines are drawn
	 * connected end to start; lines with fewer than two points are skipped.
	 */
	void drawRoute(KmlDocument kml) {
        PolylineOptions options = new PolylineOptions();
        options.width(10);
        // ARGB colour: partly transparent red with alpha 0x90.
        options.color(0x90ff0000);
        List linestrings = kml.getLines();
        for (Iterator i = linestrings.iterator(); i.hasNext();) {
            List line = (ArrayList) i.next();
            if (line.size() > 1) {
                options.addAll(line);
            }
        }
        googleMap.addPolyline(options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one OpenReportListener uses.
        if (resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            switch (requestCode) {
            case 1:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setPositiveButton(R.string.ok, new SubmitReportListener(this, extras));
                builder.setNegativeButton(R.string.cancel, null);
                builder.setTitle(R.string.report_confirm_submit);
                builder.show();

                break;
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // onCreate and onResume both ask before the first answer; the second delivery is ignored.
        if (this.googleMap != null) return;
        this.googleMap = googleMap;
        // With no kml extra there is no route line, but the markers are still placed.
        if (kmlId != null) {
            String link = "https://maps.google.com.hk/maps/ms?ie=UTF8&t=m&vpsrc=6&f=d&authuser=0&msa=0&output=kml&msid=" + kmlId;
            if (kmlTask.getStatus() == AsyncTask.Status.PENDING) {
                // The download starts after googleMap is set, so StopKmlLoadTask finds the map
                // when it finishes.
                kmlTask.execute(link);
            }
        }
        setupMap();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Stop stop = (Stop) markerStops.get(marker.getId());
        // Steps from the current key to the tapped stop's key. Example: currentIndex 1 and a
        // tapped stop at key 4 give direction 3, which leaves currentIndex at 4.
        moveToStop(stopIds.indexOfValue(stop.getId()) - currentIndex);
        
        // false keeps the map's default marker tap behaviour of centring on the marker and opening
        // its info window, on top of moveToStop.
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        Intent intent = new Intent(this, StreetViewActivity.class);
        intent.putExtra("title", marker.getTitle());
        intent.putExtra("lat", marker.getPosition().latitude);
        intent.putExtra("lng", marker.getPosition().longitude);
        startActivity(intent);
    }
}
