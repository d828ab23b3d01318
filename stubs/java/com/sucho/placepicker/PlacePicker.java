/* Stand-in for the place picker library (not served here): a map screen that returns the point picked. */
package com.sucho.placepicker;

import android.app.Activity;
import android.content.Intent;

public class PlacePicker {
    public static class IntentBuilder {
        private final Intent intent = new Intent();

        public IntentBuilder setLatLong(double latitude, double longitude) {
            intent.putExtra("lat", latitude).putExtra("lng", longitude);
            return this;
        }

        public IntentBuilder setMapZoom(float zoom) {
            intent.putExtra("zoom", zoom);
            return this;
        }

        /**
         * Ignores the colour, like the next three setters; the library styles its picker screen
         * with them.
         */
        public IntentBuilder setMarkerImageImageColor(int color) {
            return this;
        }

        public IntentBuilder setFabColor(int color) {
            return this;
        }

        public IntentBuilder setPrimaryTextColor(int color) {
            return this;
        }

        public IntentBuilder setSecondaryTextColor(int color) {
            return this;
        }

        public Intent build(Activity activity) {
            return new Intent(intent).setClass(activity, PlacePickerActivity.class);
        }
    }
}
