/*
 * Adapts AdControl to the MoPub custom interstitial interface. loadInterstitial checks that the
 * context is an Activity and that the server extras carry an ad unit id. It then creates an
 * AdControl, registers this object as its listener and starts it with that id, plus coordinates
 * when local extras hold a Location. AdControl's callbacks are forwarded to the MoPub listener as
 * loaded or failed. onInvalidate detaches the listener before destroying the control.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.widget.RelativeLayout;

import com.elmefen.AdControl;
import com.elmefen.AdControl.OnPMAdListener;

import java.util.Map;

public class PixelInterstitial extends CustomEventInterstitial implements OnPMAdListener {

    public static final String AD_UNIT_ID_KEY = "adUnitID";
    public static final String LOCATION_KEY = "location";

    private CustomEventInterstitialListener mInterstitialListener;

    private AdControl adControl;

    @Override
    protected void loadInterstitial(final Context context,
            final CustomEventInterstitialListener customEventInterstitialListener,
            final Map localExtras,
            final Map serverExtras) {

        // Stored first, so the failure reports below and later callbacks have a listener to reach.
        mInterstitialListener = customEventInterstitialListener;

        if (!(context instanceof Activity)) {
            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        // Only checks that the key exists; a present null value passes and is cast to a null id.
        if (!extrasAreValid(serverExtras)) {
            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        final String sid = (String) serverExtras.get(AD_UNIT_ID_KEY);

        adControl = new AdControl(context);
        adControl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        adControl.setOnPMAdListener(this);

        // Without a Location in local extras, the id is set without coordinates.
        final Location userLocation = extractLocation(localExtras);
        if (userLocation != null) {
            adControl.setSID(sid, userLocation.getLatitude(), userLocation.getLongitude());
        } else {
            adControl.setSID(sid);
        }

    }

    @Override
    protected void showInterstitial() {
        if (adControl == null) {
            Log.d("MoPub", "Tried to show a Pixel interstitial ad before it finished loading. Please try again.");
        }
    }

    @Override
    protected void onInvalidate() {
        if (adControl != null) {
            // The listener is removed before destroying, so no callback reaches this invalidated
            // adapter.
            adControl.setOnPMAdListener(null);
            adControl.destroyAd();
        }
    }

    /**
     * Returns null when the key is absent or maps to something other than a Location.
     */
    private Location extractLocation(final Map localExtras) {
        Location location = null;

        final Object locationObject = localExtras.get(LOCATION_KEY);
        if (locationObject instanceof Location) {
            location = (Location) locationObject;
        }

        return location;
    }

    private boolean extrasAreValid(final Map serverExtras) {
        return serverExtras.containsKey(AD_UNIT_ID_KEY);
    }

    @Override
    public void onAdLoadCompleted() {
        // Reports success only when an AdControl exists; otherwise the load is reported as an
        // unspecified failure.
        if (adControl != null) {
            Log.d("MoPub", "Pixel interstitial ad loaded successfully.");
            mInterstitialListener.onInterstitialLoaded();
        } else {
            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
        }
    }

    @Override
    public void onFailedToLoad(Exception exception) {
        Log.d("MoPub", "Pixel interstitial ad failed to load.");
        // Every load failure maps to NO_FILL, whatever the exception.
        mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NO_FILL);
    }

    @Override
    public void onBrowserClosed() {
    }

    @Override
    public void onFeedCompleted() {
        // Callback not applicable to this adapter
    }

}
