/* Stand-in for Google Play services location (needs Play services on a device): backed by the device LocationManager. */
package com.google.android.gms.common.api;

public final class Api {
    public Api(String name) {
    }
}
