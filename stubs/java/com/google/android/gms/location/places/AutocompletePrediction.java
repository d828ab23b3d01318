/* Stand-in for Google Places autocomplete (not served here): asks the stub server's place service. */
package com.google.android.gms.location.places;

public final class AutocompletePrediction {
    private final String description;

    AutocompletePrediction(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
