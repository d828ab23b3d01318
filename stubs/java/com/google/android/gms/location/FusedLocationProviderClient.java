/* Stand-in for Google Play services location (needs Play services on a device): backed by the device LocationManager. */
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;

public final class FusedLocationProviderClient {
    private final Activity activity;

    FusedLocationProviderClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * The newest last known fix of the device's providers (null when there is none); fails when
     * no provider is enabled.
     */
    public Task<Location> getLastLocation() {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        boolean enabled = false;
        for (String provider : manager.getAllProviders()) {
            enabled |= manager.isProviderEnabled(provider);
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return enabled ? Task.forResult(best) : Task.forException(new IllegalStateException("location is off"));
    }
}
