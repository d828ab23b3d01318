/*
 * Robolectric tests for the notice screen, which loads the notice page in a WebView under an ad
 * banner. The tests check that a configuration change rebuilds the banner, that the WebViewClient
 * opens Transport Department links in another app while notice links stay in the WebView, and that
 * a load error falls back to the bundled error page, adding a toast only when there is no network.
 */
package com.zalrolia.minibus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest extends AppTestSupport {

    @Test
    public void noticePageLoadsWithABanner() {
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        WebView web = notice.findViewById(R.id.web);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("https://transit-notices.example/notice.php", url);

        FrameLayout ads = notice.findViewById(R.id.ad_view_container);
        AdView banner = (AdView) ads.getChildAt(0);
        // A configuration change replaces the banner with a new AdView, and the container must
        // still hold exactly one child.
        notice.onConfigurationChanged(new Configuration());
        assertEquals(1, ads.getChildCount());
        assertNotSame(banner, ads.getChildAt(0));
    }

    @Test
    public void linksToTheTransportDepartmentOpenOutside() {
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        WebView web = notice.findViewById(R.id.web);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // Returning true means the WebView does not load the link. The Transport Department link
        // goes to an ACTION_VIEW intent instead.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.td.gov.hk/en/traffic_notices/index.html"));
        Intent outside = shadowOf(notice).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("www.td.gov.hk", outside.getData().getHost());

        // A notice-site link returns false and starts nothing, so it loads inside the WebView.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://transit-notices.example/notice.php?id=n8"));
        assertNull(shadowOf(notice).getNextStartedActivity());
    }

    @Test
    public void loadErrorShowsTheBundledPage() {
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        WebView web = notice.findViewById(R.id.web);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // With a network present, an error only loads the bundled error.html and shows no toast.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "down", "https://transit-notices.example/notice.php");
        assertEquals("file:///android_asset/error.html", shadowOf(web).getLastLoadedUrl());
        assertNull(ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) notice.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the same error also show the offline toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "down", "https://transit-notices.example/notice.php");
        assertEquals("This needs an internet connection", ShadowToast.getTextOfLatestToast());
    }
}
