/* Stand-in for Google Play services location (needs Play services on a device): backed by the device LocationManager. */
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderClient {
    /** The device listener relaying each callback's fixes, shared by all clients as in Play services. */
    private static final Map<LocationCallback, LocationListener> updates = new HashMap<>();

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

    /** Hands each new fix of the device's providers to the callback, replacing its earlier request. */
    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        LocationListener relay = location -> callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
        updates.put(callback, relay);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getAllProviders()) {
            manager.requestLocationUpdates(provider, request.fastestInterval, 0, relay, looper);
        }
    }

    public void removeLocationUpdates(LocationCallback callback) {
        LocationListener relay = updates.remove(callback);
        if (relay != null) {
            ((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(relay);
        }
    }
}
