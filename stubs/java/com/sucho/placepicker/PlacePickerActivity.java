/* Stand-in for the place picker library (not served here): a map screen that returns the point picked. */
package com.sucho.placepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/** The map opens at the given point with a marker; a tap moves it, and the button picks it. */
public class PlacePickerActivity extends Activity {
    private Marker marker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        MapView mapView = new MapView(this);
        Button select = new Button(this);
        select.setText(android.R.string.ok);
        root.addView(mapView);
        root.addView(select, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM | android.view.Gravity.END));
        setContentView(root);
        LatLng start = new LatLng(getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("lng", 0));
        mapView.getMapAsync(map -> {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(start, getIntent().getFloatExtra("zoom", 15)));
            marker = map.addMarker(new MarkerOptions().position(start));
            map.setOnMapClickListener(point -> marker.setPosition(point));
        });
        select.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("ADDRESS_INTENT",
                    new AddressData(marker.getPosition().latitude, marker.getPosition().longitude)));
            finish();
        });
    }
}
