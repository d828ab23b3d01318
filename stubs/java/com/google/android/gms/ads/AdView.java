/* Stand-in for the AdMob SDK (not served here): a plain view that loads no ad. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Asks for an ad; none ever comes. */
    public void loadAd() {
    }

    public void destroy() {
    }
}
