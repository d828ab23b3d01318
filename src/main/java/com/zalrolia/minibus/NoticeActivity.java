/*
 * Displays a remote notices page in a WebView under a toolbar, with a banner ad. onCreate draws
 * edge to edge, pads the layout by hand from the window insets and builds the first ad. reloadAd
 * rebuilds the ad whenever a configuration change reaches the activity, destroying the previous ad
 * view first. Each onResume configures the WebView and loads the page again, sending Transport
 * Department links out of the app and showing a bundled error page when loading fails.
 */
package com.zalrolia.minibus;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.support.constraint.ConstraintLayout;

import ads.AdHelper;

import com.zalrolia.minibus.util.AppUtils;
import com.zalrolia.util.HttpHelper;

import com.google.android.gms.ads.AdView;
import android.support.design.widget.AppBarLayout;


public class NoticeActivity extends AppCompatActivity {

    /**
     * Holds the ad view currently inside the ad container; reloadAd replaces it and onDestroy
     * destroys it.
     */
    public AdView adView;

    private void reloadAd() {
        FrameLayout adContainerView = findViewById(R.id.ad_view_container);
        // The old view is removed and destroyed before the new one is created, so the container
        // holds a single ad view.
        adContainerView.removeAllViews();
        if (adView != null)
            adView.destroy();
        adView = AdHelper.createAdView(this, getString(R.string.admob_adunit));
        adContainerView.addView(adView);
        AdHelper.loadAd(this, adView);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration changes that reach this method do not recreate the activity, so the ad is
        // rebuilt here for the new screen.
        reloadAd();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(AppUtils.getThemeResource(this));
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notice);
        getWindow().setDecorFitsSystemWindows(false);
        // Passing 0 with the APPEARANCE_LIGHT_STATUS_BARS mask clears that flag, which gives light
        // status bar icons.
        getWindow().getInsetsController().setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ConstraintLayout root = findViewById(R.id.root_layout);
        AppBarLayout appBarLayout = findViewById(R.id.appbar);
        // The side and bottom insets become margins on the root, while the top inset becomes
        // padding inside the app bar, so the bar's background extends under the status bar.
        root.setOnApplyWindowInsetsListener((view, insets) -> {
            Insets systemInsets = insets.getInsets(WindowInsets.Type.systemBars() + WindowInsets.Type.displayCutout());
            // The cast requires the root's parent to be a FrameLayout.
            ViewGroup.MarginLayoutParams mlp = (FrameLayout.LayoutParams) root.getLayoutParams();
            mlp.setMargins(systemInsets.left, 0, systemInsets.right, systemInsets.bottom);
            root.setLayoutParams(mlp);
            appBarLayout.setPadding(0, systemInsets.top, 0, 0);
            return WindowInsets.CONSUMED;
        });

        reloadAd();

    }

    @Override
    public void onDestroy() {
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen reloads the notices.
        WebView webView = findViewById(R.id.web);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        float fontSize = getResources().getDimension(R.dimen.normal_font_size);
        // getDimension returns pixels as a float, and the cast drops the fraction.
        webView.getSettings().setDefaultFontSize((int) fontSize);
        webView.setWebChromeClient(null);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }

            // Transport Department links are opened outside the app.
            public final boolean handleUrl(Uri uri) {
                String host = uri.getHost();
                // Any host containing that text matches, subdomains included; a null host or
                // another host returns false, which lets the WebView load the URL in place.
                if (host != null && host.contains("td.gov.hk")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    return true;
                }
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The older string-based callback and the request-based one both go through
                // handleUrl.
                return handleUrl(Uri.parse(url));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUrl(request.getUrl());
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error replaces the page with the bundled error page; the toast is added
                // only when no network is reported.
                view.loadUrl("file:///android_asset/error.html");
                if (!HttpHelper.isNetworkAvailable(NoticeActivity.this)) {
                    Toast.makeText(NoticeActivity.this, R.string.require_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });
        webView.loadUrl("https://transit-notices.example/notice.php");
    }
}
