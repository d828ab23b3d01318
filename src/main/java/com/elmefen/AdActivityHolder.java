/*
 * Hosts a banner ad inside a transparent activity with no title bar. onCreate reads a
 * SerializableObj from the launching intent's "PMAdObj" extra and chooses a FullScreenBrowser
 * variant based on whether the banner allows user interaction. splashBannerInit then configures
 * that browser and builds the content to load from the banner's content type. It also links the
 * browser's dismissal to finishing the activity. After the ad loads, an optional autodismiss
 * countdown can trigger that dismissal on a background thread.
 */
package com.elmefen;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.elmefen.AdControl.OnDialogCreateListener;
import com.elmefen.AdControl.OnPMAdListener;
import com.elmefen.CommonXMLHandler.AdRoot;
import com.elmefen.Commons.Language;

public class AdActivityHolder extends Activity {

	/**
	 * Target banner width in pixels; zero or less makes splashBannerInit fall back to the display
	 * width.
	 */
	private int CustomWidth = 0;
	private AdRoot adItem;
	private Language language;
	private OnClickListener sharedOnClickListener;
	private OnDialogCreateListener onDialogCreateListener;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the translucent, untitled window takes effect;
		// the full-size transparent layout then lets the browser dialog sit over the previous
		// screen.
		this.setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		super.onCreate(savedInstanceState);
		RelativeLayout layout = new RelativeLayout(this);
		layout.setBackgroundResource(android.R.color.transparent);
		setContentView(layout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		Intent intent = getIntent();
		// The launching intent must carry this extra; every value read below comes from it.
		SerializableObj pmAdObj = (SerializableObj) intent.getSerializableExtra("PMAdObj");
		CustomWidth = pmAdObj.getCustomWidth();
		adItem = pmAdObj.getAdItem();
		onDialogCreateListener = pmAdObj.getOnDialogCreateListener();
		sharedOnClickListener = pmAdObj.getSharedOnClickListener();

		ClassicBrowser browser = crazyBannerBrowser(adItem, sharedOnClickListener);
		splashBannerInit(adItem, browser, CustomWidth);
	}


	/**
	 * Only the exact string "YES" omits the shared click listener, so taps reach the web content;
	 * any other value passes the listener, and the browser then routes clicks to it.
	 */
	private ClassicBrowser crazyBannerBrowser(AdRoot root, OnClickListener onClickListener)
	{
		if(root.banner.user_interaction.equals("YES"))
		{
			return new FullScreenBrowser(this, language, root, onDialogCreateListener);
		}
		else
		{
			return new FullScreenBrowser(this, language, root, onClickListener, onDialogCreateListener);
		}
	}

	/**
	 * The width parameter is reassigned locally when not positive; the CustomWidth field keeps its
	 * original value.
	 */
	private void splashBannerInit(final AdRoot root, final ClassicBrowser browser, int width) {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		float bannerScale = 0;

		try {
			// Only "NO" hides the close button; any other value leaves it as created.
			if (root.banner.close_button.equals("NO"))
				browser.setCloseButtonVisibility(View.GONE);

			browser.setImageLogoVisibility(View.GONE);
			browser.setOnPMAdListener(new OnPMAdListener() {
				@Override
				public void onAdLoadCompleted() {
					// The countdown sleeps one second per step on its own thread, so autodismiss 5
					// logs 5, 4, 3, 2, 1 and dismisses after about five seconds; an interruption
					// or other exception silently drops the dismissal.
					if (root.banner.autodismiss > 0)
					{
						// Dismisses the banner after autodismiss seconds
						new Thread(new Runnable(){

							@Override
							public void run() {
								try {
									for(int i=0;i<root.banner.autodismiss;i++)
									{
										Config.LogDebug("Pixel","Timer:"+(root.banner.autodismiss-i));
										Thread.sleep(1000);
									}
									browser.dismiss();
								} catch (Exception e) {
								}
							}

						}).start();
					}
					Config.LogDebug("AdControl", "OnAdCompleted");
				}

				@Override
				public void onFailedToLoad(Exception exception) {
				}
				@Override
				public void onBrowserClosed() {
				}
				@Override
				public void onFeedCompleted() {}
			});

			if (width <= 0) {
				width = display.getWidth();
			}

			// Ratio of target width to the banner's native width, e.g. 1080 / 320 = 3.375; the
			// page script divides it by window.devicePixelRatio and rounds up to hundredths, so
			// with a ratio of 3 the viewport scale becomes 1.13.
			bannerScale = (float) width / root.banner.banner_width;

			if (root.banner.banner_content_type.equals("image")) {
				Config.LogDebug("AdControl","Banner Resource is Image");
				// The doubled percent sign comes out of String.format as a single %, giving
				// width:100%; the URL is HTML-encoded before it goes into the src attribute.
				String imgResourceTemplate = "<img style=\"width:100%%\" src=\"%s\"/>";

				imgResourceTemplate = String.format(imgResourceTemplate, TextUtils.htmlEncode(root.banner.banner_content_url));
				String htmlTemplate = "<!DOCTYPE><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv='X-UA-Compatible' content='chrome=1'><meta name='viewport' content='width=device-width' /><script>var _scale = %f/window.devicePixelRatio;"
						+ "_scale = Math.ceil(_scale*100)/100;"
						+ "document.querySelector('meta[name=\"viewport\"]').content = \"width=device-width, initial-scale=\"+_scale+\", maximum-scale=\"+_scale;</script></head><body style='text-align: center;margin: 0px;padding: 0px'>%s</body></html>";
				htmlTemplate = String.format(htmlTemplate, bannerScale, imgResourceTemplate);
				browser.loadDataWithBaseURL(htmlTemplate);
			} else if (root.banner.banner_content_type.equals("html")) {
				Config.LogDebug("AdControl", "Banner Resource is Html");
				// For html content the URL field holds markup, which is placed unescaped inside
				// the page body.
				String iframeTemplate = "<div style='320px;float:left'>" +
						root.banner.banner_content_url + "</div>";
				String htmlTemplate = "<!DOCTYPE><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv='X-UA-Compatible' content='chrome=1'><meta name='viewport' content='width=device-width' /><script>var _scale = %f/window.devicePixelRatio;"
						+ "_scale = Math.ceil(_scale*100)/100;"
						+ "document.querySelector('meta[name=\"viewport\"]').content = \"width=device-width, initial-scale=\"+_scale+\", maximum-scale=\"+_scale;</script></head><body style='text-align: center;margin: 0px;padding: 0px'>%s</body></html>";
				htmlTemplate = String.format(htmlTemplate, bannerScale, iframeTemplate);
				browser.loadDataWithBaseURL(htmlTemplate);
			}else {
				Config.LogDebug("AdControl", "Banner Resource is Link");
				// Any content type other than image or html is treated as an address;
				// ClassicBrowser.loadUrl may hold it until the loading placeholder finishes.
				browser.loadUrl(root.banner.banner_content_url);
			}

			browser.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
				}
			});

			// Dismissal from the close button, the timer or the browser itself all lead here,
			// which is what finishes this activity.
			browser.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					browser.cancel();
					AdActivityHolder.this.finish();
				}
			});


		} catch (Exception e) {
			e.printStackTrace();
			// Without a banner the transparent holder would only block the screen.
			finish();
		}
	}
}
