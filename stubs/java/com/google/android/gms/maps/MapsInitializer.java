/* Stand-in for the Google Maps SDK (not served here): keeps what the app gives it, draws nothing. */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    public static int initialize(Context context) {
        return 0;
    }
}
