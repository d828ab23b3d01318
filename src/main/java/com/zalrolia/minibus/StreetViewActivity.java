/*
 * Shows a Street View panorama at the latitude and longitude passed in the intent, with the
 * intent's title extra as the screen title. onCreate reads the extras into fields before asking
 * the fragment for its panorama, and onStreetViewPanoramaReady then moves the panorama to that
 * point. Missing coordinates default to 0.
 */
package com.zalrolia.minibus;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.zalrolia.minibus.util.AppUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;

public class StreetViewActivity extends AppCompatActivity implements
        OnStreetViewPanoramaReadyCallback {

    private double latitude;
    private double longitude;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(AppUtils.getThemeResource(this));
        setContentView(R.layout.streetview);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        // The fields are set before getStreetViewPanoramaAsync, so the ready callback sees them.
        latitude = getIntent().getDoubleExtra("lat", 0d);
        longitude = getIntent().getDoubleExtra("lng", 0d);

        // The cast assumes the streetview layout holds a SupportStreetViewPanoramaFragment under
        // that id; without one, fragment is null.
        SupportStreetViewPanoramaFragment fragment = (SupportStreetViewPanoramaFragment)
                getSupportFragmentManager().findFragmentById(R.id.streetviewpanorama);
        fragment.getStreetViewPanoramaAsync(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        ((MinibusApp)getApplication()).getTracker();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The stop is reported after super.onStop, pairing with the start reported in onStart.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The up arrow simply finishes, returning to whichever screen opened this one.
        case android.R.id.home:
            finish();
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {
        panorama.setPosition(new LatLng(latitude, longitude));
    }
}
