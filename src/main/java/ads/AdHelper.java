package ads;

import android.content.Context;

import com.google.android.gms.ads.AdView;

/**
 * Banner ads of the free package.
 */
public class AdHelper {

    public static AdView createAdView(Context context, String adUnitId) {
        AdView adView = new AdView(context);
        adView.setAdUnitId(adUnitId);
        return adView;
    }

    /**
     * Loads a banner into the view; the pro package shows none.
     */
    public static void loadAd(Context context, AdView adView) {
        if (!"com.zalrolia.minibus".contains("pro")) {
            adView.loadAd();
        }
    }
}
