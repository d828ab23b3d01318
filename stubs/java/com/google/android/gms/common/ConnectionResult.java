/* Stand-in for Google Play services location (needs Play services on a device): backed by the device LocationManager. */
package com.google.android.gms.common;

public final class ConnectionResult {
}
