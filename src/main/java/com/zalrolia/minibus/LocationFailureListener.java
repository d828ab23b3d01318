package com.zalrolia.minibus;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.google.android.gms.tasks.OnFailureListener;

import com.sucho.placepicker.PlacePicker;

/**
 * Runs when the last-location lookup fails. It either sends the user to location settings or
 * offers a manual pick.
 */
public class LocationFailureListener implements OnFailureListener{
    public final NearStopActivity owner;

    public LocationFailureListener(NearStopActivity o) {
        owner = o;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        LocationManager locationManager = (LocationManager)owner.getSystemService (Context.LOCATION_SERVICE);

        boolean gps_enable = false;
        boolean network_enable = false;

        // A provider whose check throws is treated as disabled.
        try {
            gps_enable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {}

        try {
            network_enable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {}

        // Both providers are off, so the OK button opens the location settings. Returning from
        // there retries through the owner's onActivityResult.
        if(!gps_enable&&!network_enable) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(owner);
            builder.setMessage(owner.getString(R.string.nocurrentLocation) + ", " + owner.getString(R.string.turnonlocation));
            builder.setPositiveButton(android.R.string.ok, (dialog, id) -> owner.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), NearStopActivity.REQUEST_LOCATION_SETTINGS));
            builder.setNegativeButton(android.R.string.cancel, (dialog, id) -> owner.finish());
            builder.show();
        }else{
            // At least one provider is on, but no location came back, so the user can pick a point
            // by hand instead.
            final AlertDialog.Builder builder = new AlertDialog.Builder(owner);
            builder.setMessage(owner.getString(R.string.nocurrentLocation) + ", " + owner.getString(R.string.manual_select) + "?");
            builder.setPositiveButton(android.R.string.ok, (dialog, id) -> {
                final PlacePicker.IntentBuilder placePicker = new PlacePicker.IntentBuilder();
                placePicker.setLatLong(22.319315,114.169364);
                placePicker.setMarkerImageImageColor(R.color.red_marker_color);
                placePicker.setFabColor(R.color.toolbar_color);
                placePicker.setPrimaryTextColor(R.color.textGrey);
                placePicker.setSecondaryTextColor(R.color.textGrey);
                placePicker.setMapZoom(15);
                owner.startActivityForResult(placePicker.build(owner), NearStopActivity.REQUEST_ADDRESS_PICK);
            });
            builder.setNegativeButton(android.R.string.cancel, (dialog, id) -> owner.finish());
            builder.show();
        }
    }
}
