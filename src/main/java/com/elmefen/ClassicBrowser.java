/*
 * Shows ad content in a full-screen dialog built around a WebView, with a close button below or
 * over it. init builds the layout, loads a local "now loading" placeholder page and marks it as
 * the default page. While that mark is set, loadUrl stores the requested address in pendingURL,
 * and the web view client loads it once the placeholder finishes. For popup and inpage-page ad
 * types, a finished page shows the dialog and reports onAdLoadCompleted to the registered
 * OnPMAdListener, or dismisses when none is set. An HTTP auth request sets hasAuthPopup, which
 * stops that show-and-report step for later pages.
 */
package com.elmefen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elmefen.AdControl.AdMobDFPClickListener;
import com.elmefen.AdControl.OnDialogCreateListener;
import com.elmefen.AdControl.OnPMAdListener;
import com.elmefen.CommonXMLHandler.AdRoot;
import com.elmefen.Commons.Language;

import java.util.concurrent.atomic.AtomicBoolean;

public class ClassicBrowser extends CustomDialog{
    public WebView webview;
    protected Language language;
    protected OnPMAdListener onPMAdListener;
    protected String LOADING_HTML;
    /**
     * True while the placeholder is the page loading; init sets it to true and the first
     * onPageFinished flips it to false once.
     */
    protected AtomicBoolean isLoadingDefaultPage = new AtomicBoolean(
            false);
    /**
     * Single slot: a second loadUrl during the placeholder load replaces the first address.
     */
    protected String pendingURL = null;

    /**
     * This form builds no layout, so init must run before webview, btnCloseLayout or imageLogo are
     * used.
     */
    public ClassicBrowser(Context context, Language language, OnDialogCreateListener onDialogCreateListener) {
        super(context, onDialogCreateListener);
        this.language = language;
    }

    public ClassicBrowser(Context context, Language language, AdRoot root, View.OnClickListener listener, OnDialogCreateListener onDialogCreateListener) {
        super(context, onDialogCreateListener);
        this.language = language;
        init(root, listener, this.language.SKIP);

    }

    public ClassicBrowser(Context context, Language language,
            AdRoot root, View.OnClickListener listener, String skipText, OnDialogCreateListener onDialogCreateListener) {
        super(context, onDialogCreateListener);
        this.language = language;
        init(root, listener, skipText);
    }

    public ClassicBrowser(Context context, Language language,
            AdRoot root, OnDialogCreateListener onDialogCreateListener) {
        super(context, onDialogCreateListener);
        this.language = language;
        init(root, null, this.language.SKIP);
    }

    public ClassicBrowser(Context context, Language language,
            AdRoot root, String skipText, OnDialogCreateListener onDialogCreateListener) {
        super(context, onDialogCreateListener);
        this.language = language;
        init(root, null, skipText);
    }



    protected AdMobDFPClickListener adMobClickListener;
    public void setAdMobDFPClickListener(AdMobDFPClickListener listener){
        adMobClickListener = listener;
    }

    /**
     * Register before the page finishes loading: onPageFinished dismisses the dialog when no
     * listener is present.
     */
    public void setOnPMAdListener(OnPMAdListener listener) {
        onPMAdListener = listener;
    }


    protected ImageView imageLogo;
    protected LinearLayout btnCloseLayout;
    /**
     * Once set by an auth request, it stays true for the life of this dialog.
     */
    protected AtomicBoolean hasAuthPopup = new AtomicBoolean(false);

    public void init(AdRoot mListener, View.OnClickListener hostViewClickListener)
    {
        init(mListener, hostViewClickListener, language.SKIP);
    }
    /**
     * Without hostViewClickListener, a vertical LinearLayout stacks the web view (weight 1, taking
     * the leftover height) above the close button. With one, a RelativeLayout overlays the close
     * button at the bottom and covers the web view with a clickable frame. The dialog is shown at
     * the end.
     */
    @SuppressLint("NewApi") public void init(final AdRoot mListener, View.OnClickListener hostViewClickListener, String skipText){
        ViewGroup rLayouts = null;
        final RelativeLayout rLayout = new RelativeLayout(context);

        ViewGroup.MarginLayoutParams params1 = null,
                layoutParams = null;

        RelativeLayout.LayoutParams params5 = null;

        // A fresh instance rather than set(true); it must be true before the placeholder is loaded
        // below.
        isLoadingDefaultPage = new AtomicBoolean(true);

        setCancelable(true);
        setCanceledOnTouchOutside(true);;

        if(hostViewClickListener == null){
            // Web view above the close button, stacked vertically
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            rLayouts = linearLayout;
            params1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f);

            layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        }
        else{
            rLayouts = new RelativeLayout(context);
            params1 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT);
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT);
            // -1 is RelativeLayout.TRUE for a boolean rule.
            params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            layoutParams = params2;
        }


        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // Minimum size equals the screen, so the dialog fills it even before content loads.
        rLayouts.setMinimumWidth(display.getWidth());
        rLayouts.setMinimumHeight(display.getHeight());

        this.setContentView(rLayouts, new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));
        this.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        webview = new WebView(context.getApplicationContext());
        Config.LogDebug("ClassicBrowser","init classic browser");
        webview.setInitialScale(0);
        // Mixed content mode exists only from Lollipop; allowing it lets http resources load
        // inside https pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setLoadsImagesAutomatically(true);
        if (Build.VERSION.SDK_INT >= 17){
        	webview.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        if (Build.VERSION.SDK_INT >= 7){
            webview.getSettings().setLoadWithOverviewMode(true);
        }

        // Placeholder shown first; its text block is at least half the screen width, e.g. 540px on
        // a 1080-pixel display, and starts at the vertical middle.
        LOADING_HTML = "<html><head><meta name = \"viewport\" content = \"width=device-width,height=device-height, " +
                "initial-scale= 1.0 ,user-scalable=no\"></head><body><div style=\"text-align:center;min-width:"
                + display.getWidth()/2
                + "px;min-height:300px;"
                + "position:absolute; top:50%;width:100%\""
                + "><br/><br/>"
                + language.NOW_LOADING
                + "</div></body></html>";

        if (hostViewClickListener != null) {
            rLayouts.addView(webview, params1);
            // Transparent frame over the web view that receives the host's clicks
            FrameLayout clickMaskFrame = new FrameLayout(context);
            clickMaskFrame.setClickable(true);
            Config.LogDebug("ClassicBrowser", "EnterSetOnClickListener");
            clickMaskFrame.setOnClickListener(hostViewClickListener);
            // The hash code serves as a view id so the mask's four align rules can refer to the
            // web view's edges, making the frame match its bounds.
            webview.setId(webview.hashCode());
            params5 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            params5.addRule(RelativeLayout.ALIGN_LEFT, webview.getId());
            params5.addRule(RelativeLayout.ALIGN_RIGHT, webview.getId());
            params5.addRule(RelativeLayout.ALIGN_TOP, webview.getId());
            params5.addRule(RelativeLayout.ALIGN_BOTTOM, webview.getId());
            rLayouts.addView(clickMaskFrame, params5);
        }else
        {
            rLayout.addView(webview, params1);
            rLayouts.addView(rLayout, params1);
        }

        // Loaded with isLoadingDefaultPage already true, so address requests made through loadUrl
        // afterwards wait until this page finishes.
        webview.loadDataWithBaseURL(null, LOADING_HTML, "text/html", "utf-8",
                null);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.setWebViewClient(new CustomWebViewClient(context, language, mListener, onDialogCreateListener){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                clickFlag = false;
                if(mListener.adType.equalsIgnoreCase("popup") && !hasAuthPopup.get()){
                    loadUrl(LOADING_HTML);
                }
                else if(mListener.adType.equalsIgnoreCase("inpage-page") && !hasAuthPopup.get()){
                    loadUrl(LOADING_HTML);
                }
                Config.LogDebug("AdControl", "onPageStarted");
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                Config.LogDebug("AdControl", "onPageFinished");
                // compareAndSet lets only the first finished page, the placeholder, trigger the
                // pending load.
                if(isLoadingDefaultPage.compareAndSet(true, false)){
                    Config.LogDebug("AdControl", "Finished to load default page");
                    if(pendingURL != null){
                        Config.LogDebug("AdControl", "Loading URL:"+pendingURL);
                        view.loadUrl(pendingURL);
                    }
                }
                // && binds tighter than ||, so this reads: the ad type is popup or inpage-page,
                // and no auth request has been seen.
                if(mListener.adType.equalsIgnoreCase("popup") && !hasAuthPopup.get()
                        || mListener.adType.equalsIgnoreCase("inpage-page") && !hasAuthPopup.get()) {
                    // The transition type is upper-cased before comparing, so its case in the ad
                    // data does not matter.
                    if(mListener.transition_type.toUpperCase().equals(PopupView.IN_ZOOM_DOWN)){
                        PopupView.InPopupZoomDown(rLayout);
                    }
                    ClassicBrowser.this.show();

                    if(onPMAdListener != null){
                        onPMAdListener.onAdLoadCompleted();
                    }else {
                        dismiss();
                    }
                }
            }
            @Override
            public void onReceivedHttpAuthRequest(WebView view,
                                                  HttpAuthHandler handler, String host, String realm) {
                // Set before delegating, so the finish handler no longer shows and reports pages
                // as a loaded ad.
                hasAuthPopup.set(true);
                Config.LogDebug("AdControl", "show auth popup");
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }
        });

        webview.getSettings().setPluginState(PluginState.ON);
        webview.setWebChromeClient(new CustomWebChromeClient(context));

        btnCloseLayout = new LinearLayout(context);
        Button btnClose = new Button(context);
        btnClose.setText(skipText);
        btnCloseLayout.addView(btnClose, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        btnCloseLayout.setBackgroundResource(android.R.color.background_light);
        rLayouts.addView(btnCloseLayout, layoutParams);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        imageLogo = new ImageView(context);
        // The logo is added only on API 8 and later, at the bottom-right corner of rLayout.
        if(Build.VERSION.SDK_INT>=8)
        {
            imageLogo.setImageBitmap(Commons.getImageBitmap(Base64Images.getBase64Image(context, "mobileLogo")));
            params5 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            params5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            rLayout.addView(imageLogo, params5);
        }
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        this.show();
    }

    public void setCloseButtonVisibility(int visibility) {
        btnCloseLayout.setVisibility(visibility);
    }

    /**
     * Both overloads go straight to the WebView and bypass pendingURL, so content loaded this way
     * is not deferred behind the placeholder.
     */
    protected void loadDataWithBaseURL(String htmlTemplate) {
        webview.loadDataWithBaseURL(null, htmlTemplate, "text/html", "utf-8",null);
    }

    protected void loadDataWithBaseURL(String baseUrl, String htmlTemplate) {
        webview.loadDataWithBaseURL(baseUrl, htmlTemplate, "text/html", "utf-8",null);
    }

    public void setImageLogoVisibility(int visibility) {
        imageLogo.setVisibility(visibility);
    }

    /**
     * While the placeholder loads, the address is kept in pendingURL for onPageFinished to load;
     * afterwards it goes directly to the web view.
     */
    protected void loadUrl(String URL){
        if(isLoadingDefaultPage.get()){
            //preempt loading
            Config.LogDebug("ClassicBrowser", "Pending URL:"+URL);
            pendingURL = URL;
        }else{
            Config.LogDebug("ClassicBrowser", "Loading URL:"+URL);
            webview.loadUrl(URL);
        }

    }

    public static AtomicBoolean isShown = new AtomicBoolean(false);
}
