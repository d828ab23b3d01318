/* Stand-in for Google Play services location (needs Play services on a device): backed by the device LocationManager. */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
