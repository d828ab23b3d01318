/*
 * Shows a map centred on a coordinate passed in the launching intent, with one marker per route
 * stop from the intent's "routes" list. Tapping a marker's info window opens RouteDetailActivity
 * for that stop's route and heading. onCreate reads the extras, places the toolbar clear of the
 * system bars and requests location permissions. Each onResume asks the MapView for its map until
 * onMapReady stores it and runs setUpMap once. The inset fields are shared by onCreate, the insets
 * listener and setUpMap, which all derive the toolbar margins and map padding from them, and the
 * activity's lifecycle callbacks are forwarded to the MapView.
 */
package com.zalrolia.minibus;

import android.Manifest.permission;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import ads.AdHelper;

import com.zalrolia.minibus.model.RouteStop;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.DeviceUtils;

public class NearStopMapActivity extends AppCompatActivity
        implements GoogleMap.OnInfoWindowClickListener,
        OnMapReadyCallback {

    public double lat;
    public double lng;
    public String address;
    public AdView adView;
    public List<RouteStop> routes;
    public LatLng center;
    public MapView mapView;
    public GoogleMap googleMap;
    /**
     * Links each added marker to its stop so onInfoWindowClick can find the route; it is built
     * only in setUpMap, and only when routes is non-null.
     */
    public Map<Marker, RouteStop> markerStops;
    /**
     * Pixel gap between the toolbar and the screen edges, set to 20 in onCreate.
     */
    public int margin;
    public Toolbar toolbar;
    /**
     * System bar and cutout sizes, written by onCreate and the insets listener and read whenever
     * the map padding or toolbar margins are computed.
     */
    public int insetTop = 0;
    public int insetBottom = 0;
    public int insetLeft = 0;
    public int insetRight = 0;

    /**
     * Runs once, from onMapReady after googleMap is set, and relies on center and toolbar having
     * been set in onCreate.
     */
    private void setUpMap() {
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        // Both fine and coarse location must be granted before the my-location layer is turned on;
        // otherwise onRequestPermissionsResult can enable it later.
        if (ContextCompat.checkSelfPermission(this, permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }
        googleMap.setBuildingsEnabled(true);
        // The top padding leaves room for three toolbar heights below the top inset, so map
        // controls and the camera centre move below the floating toolbar; for example, insetTop 24
        // and toolbar height 56 give 24 + 168 = 192 pixels.
        googleMap.setPadding(insetLeft, insetTop + toolbar.getHeight() * 3, insetRight, insetBottom);
        googleMap.setOnInfoWindowClickListener(this);
        // Zoom level 16 around the intent's coordinate.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 16));

        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker arg0) {
                // Returning null keeps the default info window frame and makes the map call
                // getInfoContents for its contents.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // Built for each marker shown: a bold, centred title above a grey snippet, which
                // keeps the line break between the route line and the description.
                LinearLayout info = new LinearLayout(getBaseContext());
                info.setOrientation(LinearLayout.VERTICAL);
                TextView title = new TextView(getBaseContext());
                title.setTextColor(Color.BLACK);
                title.setGravity(Gravity.CENTER);
                title.setTypeface(null, Typeface.BOLD);
                title.setText(marker.getTitle());
                TextView snippet = new TextView(getBaseContext());
                snippet.setTextColor(Color.GRAY);
                snippet.setText(marker.getSnippet());
                info.addView(title);
                info.addView(snippet);
                return info;
            }
        });

        if (routes != null) {
            markerStops = new HashMap<>();
            for (RouteStop rs : routes) {
                // Two lines: the route number and route info, then the stop description.
                String snippet = rs.getRouteNumber() + " " + rs.getRouteInfo() + "\n" + rs.getDescription();
                String title = rs.getStopName();
                // Stops whose location came from geocoding get the approximate label appended to
                // the title.
                if ("geocode".equals(rs.getLocationSource())) {
                    title += " (" + getString(R.string.approx) + ")";
                }
                // A route type starting with "g" gets the green icon; every other type gets the
                // red one.
                int res = rs.getRouteType().startsWith("g") ? R.drawable.ic_green : R.drawable.ic_red;
                // An anchor of 0.5, 0.5 centres the icon on the stop coordinate rather than
                // placing its bottom edge there.
                Marker marker = googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(rs.getLat(), rs.getLng()))
                        .anchor(0.5f, 0.5f)
                        .title(title)
                        .snippet(snippet)
                        .icon(BitmapDescriptorFactory.fromResource(res)));
                markerStops.put(marker, rs);
            }
        }

    }

    private void initMapIfNeeded() {
        // Called from every onResume; once googleMap is set it does nothing.
        if (googleMap == null) {
            MapView mapView = findViewById(R.id.map_view);
            // Starts an asynchronous task to initialize the map.
            mapView.getMapAsync(this);
        }
    }

    /**
     * Ignores the granted results and re-checks both permissions. If the map is not ready yet,
     * setUpMap enables the location layer itself.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (ContextCompat.checkSelfPermission(NearStopMapActivity.this, permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(NearStopMapActivity.this, permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // googleMap stays null until onMapReady.
            if (googleMap != null) googleMap.setMyLocationEnabled(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.Theme_MyTheme_Map_Edge);
        setContentView(R.layout.map);
        // Lets the layout draw behind the system bars, so the insets below are applied by hand.
        getWindow().setDecorFitsSystemWindows(false);
        margin = 20;
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // May be null when the view is not yet attached; then the status and navigation bar
        // heights come from DeviceUtils, and the side insets stay 0.
        WindowInsets windowInsets = toolbar.getRootWindowInsets();
        if (windowInsets != null) {
            Insets systemInsets = windowInsets.getInsets(WindowInsets.Type.systemBars() + WindowInsets.Type.displayCutout());
            insetTop = systemInsets.top;
            insetBottom = systemInsets.bottom;
            insetLeft = systemInsets.left;
            insetRight = systemInsets.right;
        } else {
            insetTop = DeviceUtils.getStatusBarHeight(this);
            insetBottom = DeviceUtils.getNavigationBarHeight(this);
        }
        ViewGroup.MarginLayoutParams mlp = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
        // The toolbar floats over the map, offset by the insets plus the margin on the top and
        // sides, with only the margin below.
        mlp.setMargins(insetLeft + margin, insetTop + margin, insetRight + margin, margin);
        toolbar.setLayoutParams(mlp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // A missing extra reads as 0.
        lat = intent.getDoubleExtra("lat", 0d);
        lng = intent.getDoubleExtra("lng", 0d);
        address = intent.getStringExtra("address");
        routes = intent.getParcelableArrayListExtra("routes");
        getSupportActionBar().setTitle(address);

        // Either coordinate equal to 0, including a missing extra, closes the activity before the
        // map view or ad view is assigned, which is why onDestroy checks those fields for null.
        if (lat == 0d || lng == 0d) {
            Toast.makeText(getApplicationContext(), R.string.map_not_avail, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        center = new LatLng(lat, lng);
        MapsInitializer.initialize(this);

        mapView = findViewById(R.id.map_view);
        // The MapView must receive onCreate with the saved state before its other lifecycle calls.
        mapView.onCreate(savedInstanceState);

        // Keep the toolbar and the map padding clear of the system bars.
        mapView.setOnApplyWindowInsetsListener((view, insets) -> {
            Insets systemInsets = insets.getInsets(WindowInsets.Type.systemBars() + WindowInsets.Type.displayCutout());
            insetTop = systemInsets.top;
            insetBottom = systemInsets.bottom;
            insetLeft = systemInsets.left;
            insetRight = systemInsets.right;
            ViewGroup.MarginLayoutParams mlp1 = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
            mlp1.setMargins(insetLeft + margin, insetTop + margin, insetRight + margin, margin);
            toolbar.setLayoutParams(mlp1);
            // Waits 250 ms before reading the toolbar height, and skips when the map is not ready
            // yet; setUpMap applies the same formula when it runs later.
            mapView.postDelayed(() -> {
                if (googleMap != null) {
                    googleMap.setPadding(insetLeft, insetTop + toolbar.getHeight() * 3, insetRight, insetBottom);
                }
            }, 250);
            // Consuming the insets stops them from being passed on to the MapView's children.
            return WindowInsets.CONSUMED;
        });

        adView = findViewById(R.id.adView);
        AdHelper.loadAd(this, adView);

        if (ContextCompat.checkSelfPermission(this, permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Asks only when either permission is missing. onRequestPermissionsResult handles the answer.
            ActivityCompat.requestPermissions(this, new String[]{permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION}, 0);
        }
    }

    @Override
    public void onDestroy() {
        // Either field may still be null if onCreate finished early.
        if (adView != null) adView.destroy();
        if (mapView != null) mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // A marker with no stop in the map opens nothing.
        RouteStop rs = markerStops.get(marker);
        if (rs != null) {
            Intent intent = new Intent(this, RouteDetailActivity.class);
            // The detail screen takes the route and heading as extras.
            intent.putExtra("route", rs.getRoute());
            intent.putExtra("heading", rs.getHeading());
            startActivity(intent);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        // The item is still passed on to super after finish.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // A resume before the first answer asks again; the second delivery is ignored.
        if (googleMap != null) return;
        googleMap = map;
        setUpMap();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The MapView needs each lifecycle event; start and resume are forwarded after super, stop
        // and pause before it.
        mapView.onStart();
    }

    @Override
    public void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // The map is requested only after the MapView has resumed.
        initMapIfNeeded();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}
