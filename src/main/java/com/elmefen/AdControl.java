/*
 * Provides a banner view that, given a numeric SID, fetches ad XML on a single background thread
 * through CommonXMLHandler, then posts the parsed AdRoot back through a Handler to
 * onFeedCompleted. onFeedCompleted picks the display path by banner type: an inline WebView for
 * standard banners, a ClassicBrowser subclass for splash, crazy and overlay ads, a
 * MediaPlayerDialog for audio, or an external video activity. It then fires view trackers on their
 * own threads. Results reach the host through OnPMAdListener, so setOnPMAdListener should be
 * called before setSID. Per-SID orientation and open-dialog lists live in Commons, and the isShown
 * flags of several browser classes are static, so they are shared by every control.
 */
package com.elmefen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elmefen.CommonXMLHandler.AdRoot;
import com.elmefen.socialmedia.SocialMediaUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class AdControl extends RelativeLayout {
	// Used to build views, dialogs and toasts and to start activities; when adMobDFPClickListener
	// is set, failure callbacks cast it to Activity to reach runOnUiThread. setContext replaces
	// it.
	Context context;
	// Stays empty until setSID accepts a digits-only value. It is the key for the orientation and
	// open-dialog lists that Commons keeps per SID.
	String SID = "";
	AdControl.OnPMAdListener onPMAdListener;
	AdControl.AdMobDFPClickListener adMobDFPClickListener;
	// Chosen in init: a Chinese value from the XML "language" attribute wins, then the language
	// passed to the constructor, then English.
	Commons.Language language;
	// Bound to the Looper of the thread that constructs the control; setSID's worker posts the
	// feed result through it, so onFeedCompleted runs on that thread.
	Handler handler = new Handler();
	// Copied from banner_width and banner_height by every known banner type in onFeedCompleted,
	// and 0 until then; these are the ad's declared size, not the measured view size.
	private int adWidth = 0;
	private int adHeight = 0;
	// Pixels, not dp (setCustomWidth converts). A value of 0 or less means the display width is
	// used instead when computing scale ratios.
	public int CustomWidth = 0;// custom width from developer

	// config properties
	private float bannerRatio = 0.15f;
	private Display display;
	private WebView webview;
	// The clickable frame laid over the WebView when the banner's user_interaction is not "YES",
	// so taps reach root_click instead of the page.
	private FrameLayout clickOverlay;
	// The first placeholder (%f) is divided by devicePixelRatio and rounded up to hundredths for
	// the viewport scale; %s is the body. Example: 3.375 on a screen with ratio 3 gives 1.125,
	// rounded up to 1.13.
	private static final String STANDARD_BANNER_HTML_FORMAT = "<!DOCTYPE><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta name='viewport' content='width=device-width' /><script>var _scale = %f/window.devicePixelRatio;_scale = Math.ceil(_scale*100)/100;document.querySelector('meta[name=\"viewport\"]').content = \"width=device-width, initial-scale=\"+_scale+\", maximum-scale=\"+_scale;</script></head><body style='text-align: center;margin: 0px;padding: 0px'>%s</body></html>";
	// Same layout and scaling script as the standard format plus an X-UA-Compatible meta tag;
	// splashBannerInit uses it for dialog-based browsers.
	public static final String BROSWER_HTML_FORMAT = "<!DOCTYPE><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv='X-UA-Compatible' content='chrome=1'><meta name='viewport' content='width=device-width' /><script>var _scale = %f/window.devicePixelRatio;_scale = Math.ceil(_scale*100)/100;document.querySelector('meta[name=\"viewport\"]').content = \"width=device-width, initial-scale=\"+_scale+\", maximum-scale=\"+_scale;</script></head><body style='text-align: center;margin: 0px;padding: 0px'>%s</body></html>";
	// Single-thread executor, so several setSID calls fetch one after another in call order rather
	// than at the same time.
	private Executor singleTp;
	private OnPreCacheCompletedListener onPreCacheCompletedListener;
	private OnPreCacheFailedListener onPreCacheFailedListener;
	private Bundle userAttributes;

	public interface AdMobDFPClickListener {
		public void onClick();
	}

	public void setAdMobDFPClickListener(AdMobDFPClickListener listener) {
		this.adMobDFPClickListener = listener;
	}

	// Forwards with no null check, so a listener must have been set before this is called.
	public void onAdMobDFPClick() {
		adMobDFPClickListener.onClick();
	}

	public interface OnPMAdListener {
		public void onFeedCompleted();

		public void onAdLoadCompleted();

		public void onBrowserClosed();

		/**
		 * This event is fired when the default pixelLib built-in check for the
		 * validity of the sid cannot be performed due to <br>
		 * 1.Internet Connection <br>
		 * 2.Unexpected Problems <br>
		 * 3. Invalid SID
		 * 
		 * @param e
		 */
		public void onFailedToLoad(Exception e);
	}

	public interface OnDialogCreateListener {
		public void onDialogCreate(Dialog dialog);
	}

	public void setOnPMAdListener(AdControl.OnPMAdListener listener) {
		this.onPMAdListener = listener;
	}

	// These four forwarders also skip the null check and need setOnPMAdListener to have been
	// called first.
	public void OnAdLoadCompleted() {
		onPMAdListener.onAdLoadCompleted();
	}

	public void OnAdapterFeedCompleted() {
		onPMAdListener.onFeedCompleted();
	}

	public void OnBrowserCloseListener() {
		onPMAdListener.onBrowserClosed();
	}

	public void OnFailedToLoadListener(Exception e) {
		onPMAdListener.onFailedToLoad(e);
	}

	public void initDebug(TextView view, EditText et) {
		Config.initDebug(view, et, handler);
	}

	public AdControl(Context context) {
		this(context, null);
		this.init(context, null, null);
	}

	public AdControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context, attrs, null);
	}

	public AdControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.init(context, attrs, null);
	}

	// The lang argument applies only when the XML attributes do not already select a Chinese
	// language.
	public AdControl(Context context, AttributeSet attrs, int defStyle,
			Config.Language lang) {
		super(context, attrs, defStyle);
		init(context, attrs, lang);
	}

	// Hides the control and drops every child, including the click overlay, then re-adds only the
	// WebView. Dialogs recorded for the current SID are dismissed, and the static isShown flags
	// are cleared for all controls.
	public void destroyAd() {
		Config.LogDebug("AdControl", "destroyAd");
		setVisibility(View.GONE);
		removeAllViews();
		if (webview != null)
			addView(webview);
		// validate the browser status
		dismissAllDialogs();
		CustomBuilder.isShown.set(false);
		ClassicBrowser.isShown.set(false);
		FullScreenBrowser.isShown.set(false);
	}

	// Counterpart of destroyAd: makes the view visible and sets the same shared static flags back
	// to true.
	public void showAd() {
		Config.LogDebug("AdControl", "showAd");
		setVisibility(View.VISIBLE);

		CustomBuilder.isShown.set(true);
		ClassicBrowser.isShown.set(true);
		FullScreenBrowser.isShown.set(true);
	}

	@Override
	public void onWindowVisibilityChanged(int visibility) {
		Config.LogDebug("AdControl", "onWindowVisibilityChanged");
		super.onWindowVisibilityChanged(visibility);
		if (visibility == View.VISIBLE) {
			int current_orientation = (int) display.getOrientation();
			try {

				if (current_orientation != Commons.getOrientationBySID(SID)) {

					Config.LogDebug(
							"AdControl",
							"Orientation change to "
									+ (current_orientation == 1 ? "Portrait"
											: "Landscape"));
					Commons.setOrientationBySID(SID, current_orientation);
					AdControl.this.destroyAd();

				} else {
					// MediaPlayerDialog logic

					if (MediaPlayerDialog.mediaDialog != null)
						MediaPlayerDialog.mediaDialog.dismiss();

				}
			} catch (Exception e) {

				Commons.setOrientationBySID(SID, display.getOrientation());
				Commons.setOpenedDialogsBySID(SID, new ArrayList<Dialog>());
				if (MediaPlayerDialog.mediaDialog != null)
					MediaPlayerDialog.mediaDialog.dismiss();
			}
		}
	}

	// Drains the list from the front. A dismiss that throws is ignored so the remaining dialogs
	// are still dismissed, and each entry is removed from the list Commons returned.
	private void dismissAllDialogs() {
		ArrayList<Dialog> dialogList = Commons.getOpenedDialogsBySID(SID);
		while (dialogList.size() > 0) {
			try {
				dialogList.get(0).dismiss();
			} catch (Exception e) {
			}
			dialogList.remove(0);
		}
	}

	/**
	 * Creates the banner WebView and sets its display properties.
	 */
	private void initWebView() {
		// Destroying the previous WebView first keeps only one WebView child. The new one uses the
		// application context, a transparent background and mode 0 (MIXED_CONTENT_ALWAYS_ALLOW) on
		// Lollipop and later.
		if (webview != null) {
			removeView(webview);
			webview.destroy();
		}
		// initizalize webview
		webview = new WebView(context.getApplicationContext());
		this.addView(webview, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		webview.setPadding(0, 0, 0, 0);

		webview.setBackgroundColor(0x00000000);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setFitsSystemWindows(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webview.getSettings().setMixedContentMode(0);
		}

		webview.getSettings().setUseWideViewPort(true);
		// A view id is needed because the click overlay's RelativeLayout rules align to the
		// WebView by id.
		webview.setId(webview.hashCode());
		if (Build.VERSION.SDK_INT >= 7) {
			webview.getSettings().setLoadWithOverviewMode(true);
		}

		// LOAD_NO_CACHE makes each banner load fetch its content again instead of using the
		// WebView cache.
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.getSettings().setSupportZoom(false);

	}

	// Runs during construction: it clears Commons.gpsLocation, checks permissions and tablet
	// status, caches the display, creates the fetch executor and the dialog tracker, and hides the
	// view. A "sid" XML attribute triggers setSID here, before any listener can be set, so an
	// invalid value is not reported to the host.
	private void init(Context context, AttributeSet attrs, Config.Language fixLang) {
		this.context = context;
		// reset gps location
		Commons.gpsLocation = "";
		Commons.checkPermission(context);
		Commons.isTabletDevice(context);
		display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		singleTp = Executors.newSingleThreadExecutor();

		// Appends each dialog that a browser creates to the list for the SID current at that
		// moment, so destroyAd and dismissAllDialogs can close it later.
		onDialogCreateListener = new OnDialogCreateListener() {

			@Override
			public void onDialogCreate(Dialog dialog) {
				// save dialog status
				Config.LogDebug("CustomBuilder", "Dialog Add");
				ArrayList<Dialog> arrayList = Commons
						.getOpenedDialogsBySID(SID);
				arrayList.add(dialog);
				Commons.setOpenedDialogsBySID(SID, arrayList);

			}
		};

		this.setPadding(0, 0, 0, 0);

		// The view stays hidden until a standard banner's page finishes loading, where
		// onPageFinished makes it visible.
		this.setVisibility(View.GONE);
		// set default language and user SID
		try {
			// Read XML attributes
			if (attrs != null) {
				String lang = attrs.getAttributeValue(null, "language");
				// The attribute is compared with the lowercased enum name, so only an exact
				// lowercase match selects a Chinese language.
				if (Config.Language.TRADITIONAL_CHINESE.toString()
						.toLowerCase().equals(lang))
					language = new Commons.Language(Config.Language.TRADITIONAL_CHINESE);
				else if (Config.Language.SIMPIFIED_CHINESE.toString()
						.toLowerCase().equals(lang))
					language = new Commons.Language(Config.Language.SIMPIFIED_CHINESE);

				// Get SID
				if (attrs.getAttributeValue(null, "sid") != null) {
					this.setSID(attrs.getAttributeValue(null, "sid"));
				}
			}
			// set language that assigned by global config
			if (language == null && fixLang != null)
				language = new Commons.Language(fixLang);

			else if (language == null)
				// Default language
				language = new Commons.Language(Config.Language.ENGLISH);
		} catch (Exception ex) {
			Config.LogDebug("AdControl", "init Error");
			ex.printStackTrace();
		}
	}

	// The last positive measured width; a pass that measures 0 reuses it, so the height is based
	// on a real width.
	private int measuredWidth = 0;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// A measure with no width keeps the last real one; a new real width replaces it.
		if (getMeasuredWidth() > 0)
			measuredWidth = getMeasuredWidth();
		// Example: a width of 720 with ratio 50/320 = 0.15625 gives 112.5, truncated to 112 px.
		final int height = (int) (measuredWidth * bannerRatio);
		setMeasuredDimension(measuredWidth, height);
	}

	OnDialogCreateListener onDialogCreateListener;
	String adjxmlFile = "";

	// Runs on the handler's thread with the parsed feed. A banner without a content URL reports
	// "Return item is empty". An unknown type reports "Unknown Banner Type" and logs no view. A
	// height of 1 or less counts as a tracking pixel. Every other banner is shown and its view is
	// logged.
	final void onFeedCompleted(final CommonXMLHandler.AdRoot root) {
		Config.LogDebug("AdControl", "XML Data Feed Completed");
		if (root.banner != null
				&& root.banner.banner_content_url != null
				&& !"".equals(root.banner.banner_content_url)) {
			// While a media dialog is open, only plain "bannerad" banners go through; other types
			// are dropped without any callback.
			if (MediaPlayerDialog.isShown.get()
					&& !(root.banner.banner_type).equals("bannerad")) {
				Config.LogDebug("AdControl",
						"Media Player is Shown, Only Starndard Banner will be executed");
				return;
			}

			// skip media banners once right after a video banner was played
			if (Commons.justPlayVideoBanner
					&& (root.banner.banner_type.equals("audioad") || root.banner.banner_type
							.equals("videoad"))) {
				Config.LogDebug("AdControl",
						"Video Player is just played, Media Banner will not be executed");
				// One-shot flag: videoBannerAction sets it, and the first audio or video banner
				// after that clears it instead of playing.
				Commons.justPlayVideoBanner = false;
				return;
			}

			// we need root event
			// for tracking purpose
			final OnClickListener root_click = new OnClickListener() {
				@Override
				public void onClick(View v) {
					Config.LogDebug("AdControl", "Banner Clicked");
					try {
						if (root.expended_content.expended_content_type
								.equals("video")) {
							root.expended_content.expended_content_type = "media";
						}

						Commons.onAdClick(context, root, language,
								onPMAdListener, onDialogCreateListener);
						if (adMobDFPClickListener != null)
							adMobDFPClickListener.onClick();
					} catch (Exception ex) {
						Config.LogDebug(this.getClass().getName(),
								ex.getMessage());
					}
				}
			};

			// Fires as soon as the feed is accepted, before any rendering and even if the type
			// later turns out to be unknown.
			if (onPMAdListener != null)
				onPMAdListener.onFeedCompleted();

			// A height of 1 or less, for anything other than audio or video, is handled as a
			// tracking pixel: the view is logged and load completion reported, with no rendering,
			// third-party trackers or frequency-cap update.
			if ((root.banner.banner_height <= 1
					&& !root.banner.banner_type.equals("audioad") && !root
					.banner.banner_type.equals("videoad"))) {
				Commons.logAdEvent(root.tracker.view_tracker_url, "View Tracker");

				// empty event is also a kind of result
				if (onPMAdListener != null)
					onPMAdListener.onAdLoadCompleted();
				return;
			}

			// Pre-cached files are listed in one string under the "downloaded" key. The check is a
			// substring search, so a zip name marks the banner cached if it occurs anywhere in
			// that string.
			SharedPreferences preCachePref = this.context
					.getSharedPreferences("pixel_preCachePref",
							Context.MODE_PRIVATE);

			// cached item list
			String cachedItems = preCachePref.getString("downloaded", "");
			String videoZipName = root.banner.banner_content_zip;

			if (videoZipName != null && !videoZipName.trim().equals(""))
				if (cachedItems.indexOf(videoZipName) >= 0) {
					Config.LogDebug("AdControl", "Cached Item: "
							+ root.banner.banner_content_zip);
					root.banner.isCached = true;
				}

			// valid data
			Config.LogDebug("AdControl",
					"Banner Type: " + root.banner.banner_type);
			// Removes every "$$" pair from the content string, so "a$$b" becomes "ab".
			root.banner.banner_content_url = root.banner.banner_content_url
					.replaceAll("\\$\\$", "");
			// Every known type records the declared size, renders, and fires the comscore and
			// third-party trackers; all types except bannerad also record a showing with
			// FrequencyCapHandler for frequency capping. Splash, crazy and overlay differ only in
			// the browser class they build.
			switch (root.banner.getBannerType()) {

			// application logic begin here
			case bannerad: {
				// android standard banner
				this.adWidth = root.banner.banner_width;
				this.adHeight = root.banner.banner_height;
				standardBannerAction(root, root_click);
				// fire comscore tracker
				fireComscoreTracker(root);
				// fire third party tracker
				fireThirdPartyTrackers(root);
			}
				break;

			case splashad: {
				// android space banner
				this.adWidth = root.banner.banner_width;
				this.adHeight = root.banner.banner_height;
				splashBannerInit(root, splashBannerBrowser(root, root_click));

				// fire comscore tracker
				fireComscoreTracker(root);
				// fire third party tracker
				fireThirdPartyTrackers(root);

				// mark current show out
				FrequencyCapHandler.update(context, SID, String.format("%s",
						root.banner.bannerid), root.banner.fc_dura);
			}
				break;

			case crazyad: {
				// android space banner
				this.adWidth = root.banner.banner_width;
				this.adHeight = root.banner.banner_height;
				splashBannerInit(root, crazyBannerBrowser(root, root_click));

				// fire comscore tracker
				fireComscoreTracker(root);
				// fire third party tracker
				fireThirdPartyTrackers(root);

				// mark current show out
				FrequencyCapHandler.update(context, SID, String.format("%s",
						root.banner.bannerid), root.banner.fc_dura);
			}
				break;

			case audioad: {
				this.adWidth = root.banner.banner_width;
				this.adHeight = root.banner.banner_height;
				audioBannerAction(root);
				// fire comscore tracker
				fireComscoreTracker(root);
				// fire third party tracker
				fireThirdPartyTrackers(root);
				// mark current show out
				FrequencyCapHandler.update(context, SID, String.format("%s",
						root.banner.bannerid), root.banner.fc_dura);
			}
				break;

			case videoad: {
				this.adWidth = root.banner.banner_width;
				this.adHeight = root.banner.banner_height;
				videoBannerAction(root);
				// fire comscore tracker
				fireComscoreTracker(root);
				// fire third party tracker
				fireThirdPartyTrackers(root);
				// mark current show out
				FrequencyCapHandler.update(context, SID, String.format("%s",
						root.banner.bannerid), root.banner.fc_dura);
			}
				break;

			case overlayad: {
				// android space banner
				this.adWidth = root.banner.banner_width;
				this.adHeight = root.banner.banner_height;
				splashBannerInit(root, overlayBannerBrowser(root, root_click));

				// fire comscore tracker
				fireComscoreTracker(root);

				// fire third party tracker
				fireThirdPartyTrackers(root);
				// mark current show out
				FrequencyCapHandler.update(context, SID, String.format("%s",
						root.banner.bannerid), root.banner.fc_dura);
			}
				break;

			// end application logic

			default: {

				// With a mediation click listener present, the failure is posted through
				// runOnUiThread, which needs the context to be an Activity; a failed cast is only
				// logged.
				if (onPMAdListener != null) {
					if (adMobDFPClickListener != null) {
						// AdMob/DFP Error Handling
						try {

							((Activity) context).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									onPMAdListener
											.onFailedToLoad(new Exception(
													"Unknown Banner Type"));
								}
							});

						} catch (Exception ex) {
							Config.LogDebug("AdControl",
									"mediation onfailedtoload error: " + ex);
						}
					} else {
						onPMAdListener.onFailedToLoad(new Exception(
								"Unknown Banner Type"));
					}
				}
			}
				// Returning here skips the view tracker below, so an unknown type is never counted
				// as a view.
				return;
			}

			// event view tracking
			Commons.logAdEvent(root.tracker.view_tracker_url, "View Tracker");
		} else {

			// Same reporting pattern as the unknown-type case, with the message "Return item is
			// empty".
			if (onPMAdListener != null)
				if (adMobDFPClickListener != null) {
					// AdMob/DFP Error Handling
					try {

						((Activity) context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								onPMAdListener.onFailedToLoad(new Exception(
										"Return item is empty"));
							}
						});

					} catch (Exception ex) {
						Config.LogDebug("AdControl",
								"mediation onfailedtoload error: " + ex);
					}
				} else {
					onPMAdListener.onFailedToLoad(new Exception(
							"Return item is empty"));
				}
		}
	}

	// Reads the raw feed text that setSID's worker stored in adjxmlFile. Only the first
	// thirdparty_view_tracker block is used, and since "." does not cross line breaks a block
	// spanning lines is not found. group(1) then throws, and the outer catch drops it silently.
	private void fireThirdPartyTrackers(final AdRoot root) {
		if (adjxmlFile.equals(""))
			return;

		try {

			// handles different type of return values
			final Pattern pattern = Pattern
					.compile("<thirdparty_view_tracker>(.+?)</thirdparty_view_tracker>");

			final Matcher matcher = pattern.matcher(adjxmlFile);
			// get tracker xml portions
			matcher.find();
			// add the root for parsing
			String xmlString = "<root>" + matcher.group(1) + "</root>";

			final DocumentBuilder builder = DocumentBuilderFactory
					.newInstance().newDocumentBuilder();
			final Document doc = builder.parse(new InputSource(
					new ByteArrayInputStream(xmlString.getBytes("utf-8"))));

			final Element root_ = doc.getDocumentElement();
			final NodeList list = root_.getChildNodes();
			final ArrayList<Object> items = new ArrayList<Object>();

			if (list != null && list.getLength() > 0) {
				// parse third_party_list
				for (int i = 0; i < list.getLength(); i++) {
					// Whitespace text nodes and any element other than thirdparty_view_tracker_url
					// are skipped.
					if (list.item(i).getNodeType() != Node.ELEMENT_NODE)
						continue;
					final Element element = (Element) list.item(i);
					if (!element.getNodeName().equals(
							"thirdparty_view_tracker_url"))
						continue;
					final String thirdpartyTracker = element.getTextContent();
					Log.d("thirdpartytrack", "tracker: " + thirdpartyTracker);
					items.add(thirdpartyTracker);
				}
			}

			if (items != null && !items.isEmpty())
				for (int i = 0; i < items.size(); i++) {
					final int index = i;
					// Each tracker URL gets its own new thread, so one slow endpoint does not hold
					// up the others.
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								final URL trackerUrl = new URL(items.get(index)
										.toString());
								HttpURLConnection conn;
								if ("https".equals(trackerUrl.getProtocol())) {
									conn = (HttpsURLConnection) trackerUrl
											.openConnection();
								} else {
									conn = (HttpURLConnection) trackerUrl
											.openConnection();
								}
								try {

									// Opening the input stream sends the request; the body is not
									// read before the finally block disconnects.
									InputStream in = new BufferedInputStream(
											conn.getInputStream());

								} finally {
									// open connection must be disconected
									conn.disconnect();
								}
							} catch (Exception e) {
								Config.LogDebug("thirdpartytrack",
										"thirdpartytrack fire failed."
												+ e.toString());
							}
						}
					}).start();

				}
		} catch (Exception ex) {

		}
	}

	// Requests root.tracker.comscore_url once on a new thread; any failure, including a missing
	// URL, is swallowed.
	private void fireComscoreTracker(final AdRoot root) {
		// comscore plain tracking
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL trackerUrl = new URL(root.tracker.comscore_url);
					HttpURLConnection conn = (HttpURLConnection) trackerUrl
							.openConnection();
					try {
						InputStream in = new BufferedInputStream(
								conn.getInputStream());

					} finally {
						// open connection must be disconected
						conn.disconnect();
					}
				} catch (Exception exx) {
				}
			}
		}).start();
	}

	public void setUserAttributes(Bundle user_attrs) {
		userAttributes = user_attrs;
	}

	// With user_interaction "YES" the browser is built without root_click and handles clicks
	// itself; otherwise root_click receives them. crazyBannerBrowser and splashBannerBrowser
	// follow the same rule.
	private ClassicBrowser overlayBannerBrowser(final AdRoot root,
			OnClickListener root_click) {
		return root.banner.user_interaction.equals("YES") ? new TransparentBrowser(
				context, language, root, onDialogCreateListener)
				: new TransparentBrowser(context, language, root, root_click,
						onDialogCreateListener);
	}

	private ClassicBrowser crazyBannerBrowser(final AdRoot root,
			OnClickListener root_click) {
		return root.banner.user_interaction.equals("YES") ? new FullScreenBrowser(
				context, language, root, onDialogCreateListener)
				: new FullScreenBrowser(context, language, root, root_click,
						onDialogCreateListener);
	}

	private ClassicBrowser splashBannerBrowser(final AdRoot root,
			OnClickListener root_click) {
		// Forcing "YES" means splashBannerInit's "NO" check never hides the close button for
		// splash ads.
		root.banner.close_button = "YES";
		return root.banner.user_interaction.equals("YES") ? new ClassicBrowser(
				context, language, root, onDialogCreateListener)
				: new ClassicBrowser(context, language, root, root_click,
						onDialogCreateListener);

	}

	// Configures the browser and loads its content by type: an image wrapped in an img tag, HTML
	// wrapped in a div, or a plain URL. At the end it sets this control's own mediation and ad
	// listeners on the browser again, in place of the wrappers installed first. Any exception goes
	// to onFailedToLoad.
	private void splashBannerInit(final AdRoot root, ClassicBrowser b) {
		try {
			if (root.banner.close_button.equals("NO"))
				b.setCloseButtonVisibility(View.GONE);

			b.setImageLogoVisibility(View.GONE);

			b.setAdMobDFPClickListener(new AdControl.AdMobDFPClickListener() {

				@Override
				public void onClick() {
					Config.LogDebug("AdControl", "AdMob/DFP onClick");
					if (adMobDFPClickListener != null)
						adMobDFPClickListener.onClick();
				}
			});

			b.setOnPMAdListener(new OnPMAdListener() {

				@Override
				public void onFeedCompleted() {

				}

				@Override
				public void onAdLoadCompleted() {
					int auto_dismiss_time = root.banner.autodismiss;

					Config.LogDebug("AdControl", "OnAdCompleted");
					if (onPMAdListener != null)
						onPMAdListener.onAdLoadCompleted();

				}

				@Override
				public void onBrowserClosed() {
				}

				@Override
				public void onFailedToLoad(Exception e) {

				}
			});

			// Example: a display width of 1080 and a 320 px banner give a ratio of 3.375, used
			// only for HTML content.
			final int width = CustomWidth > 0 ? CustomWidth : display
					.getWidth();
			final float ratio = ((float) width) / root.banner.banner_width;

			if (root.banner.banner_content_type.equals("image")) {
				Config.LogDebug("AdControl", "Banner Resource is Image");
				final String bodyStr = "<img style=\"width:100%\" src=\""
						+ root.banner.banner_content_url + "\"/>";
				// Images use a fixed 0.5 for the first format value whatever the width; with
				// devicePixelRatio 2 the viewport scale becomes 0.25.
				final String htmlFormat = String.format(BROSWER_HTML_FORMAT,
						0.5, bodyStr);

				b.loadDataWithBaseURL(htmlFormat);
			} else if (root.banner.banner_content_type.equals("html")) {
				Config.LogDebug("AdControl", "Banner Resource is Html");
				final String bodyStr = "<div style='320px;float:left'>"
						+ root.banner.banner_content_url + "</div>";
				final String htmlFormat = String.format(BROSWER_HTML_FORMAT,
						ratio, bodyStr);

				b.loadDataWithBaseURL(htmlFormat);
			} else {
				Config.LogDebug("AdControl", "Banner Resource is Link");
				b.loadUrl(root.banner.banner_content_url);
			}

			b.setAdMobDFPClickListener(this.adMobDFPClickListener);
			b.setOnPMAdListener(onPMAdListener);
		} catch (final Exception ex) {

			ex.printStackTrace();
			if (onPMAdListener != null)
				if (adMobDFPClickListener != null) {
					// AdMob/DFP Error Handling
					try {

						((Activity) context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								onPMAdListener.onFailedToLoad(ex);
							}
						});

					} catch (Exception ex1) {
						Config.LogDebug("AdControl",
								"mediation onfailedtoload error: " + ex1);
					}
				} else {
					onPMAdListener.onFailedToLoad(ex);
				}
		}
	}

	// The static isShown flag allows only one media dialog at a time, and a second call is only
	// logged. Both the cancel and dismiss listeners clear the static dialog reference and the
	// flag, and report onBrowserClosed.
	private void audioBannerAction(final AdRoot root) {
		if (MediaPlayerDialog.isShown.get()) {
			Config.LogDebug("Commons", "Banner double Clicked");
		} else {
			MediaPlayerDialog.isShown.set(true);
			try {
				MediaPlayerDialog d = new MediaPlayerDialog(context, null);
				d.setMediaPath(root.banner.banner_content_url);
				d.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						MediaPlayerDialog.mediaDialog = null;
						MediaPlayerDialog.isShown.set(false);
						if (onPMAdListener != null)
							onPMAdListener.onBrowserClosed();
					}
				});

				d.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// peform ad dismiss function
						MediaPlayerDialog.mediaDialog = null;
						MediaPlayerDialog.isShown.set(false);
						if (onPMAdListener != null)
							onPMAdListener.onBrowserClosed();
					}
				});

				d.startPlay();
				d.show();

			} catch (Exception ex) {
				Toast.makeText(context, language.FAILED_OPEN_LINK,
						Toast.LENGTH_LONG).show();
				ex.printStackTrace();
			}
		}
	}

	private void videoBannerAction(final AdRoot root) {
		try {
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(root.banner.banner_content_url),
					"video/*");

			// set video just played flag
			Commons.justPlayVideoBanner = true;
			context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

		} catch (Exception ex) {
			Toast.makeText(context, language.FAILED_OPEN_LINK,
					Toast.LENGTH_LONG).show();
			ex.printStackTrace();
		}
	}

	// Recreates the WebView, adds the click overlay when needed and sizes the view from the
	// banner's ratio. It then loads image, HTML or URL content. The control becomes visible and
	// reports load completion only when the page finishes.
	private void standardBannerAction(AdRoot root, OnClickListener root_click) {

		initWebView();

		if (!root.banner.user_interaction.equals("YES")) {
			FrameLayout bottomLayout = new FrameLayout(context);
			LayoutParams rlp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			// The four ALIGN rules make the overlay cover exactly the WebView's bounds.
			rlp.addRule(RelativeLayout.ALIGN_LEFT, webview.getId());
			rlp.addRule(RelativeLayout.ALIGN_RIGHT, webview.getId());
			rlp.addRule(RelativeLayout.ALIGN_TOP, webview.getId());
			rlp.addRule(RelativeLayout.ALIGN_BOTTOM, webview.getId());
			bottomLayout.setClickable(true);

			bottomLayout.setOnClickListener(root_click);
			// One overlay at a time: the last banner's replaces the one before.
			if (clickOverlay != null)
				removeView(clickOverlay);
			clickOverlay = bottomLayout;
			this.addView(bottomLayout, rlp);
		}

		try {
			// Example: a 320x50 banner gives 0.15625, which onMeasure multiplies by the measured
			// width.
			bannerRatio = root.banner.banner_height
					/ (float) root.banner.banner_width;
			measure(MeasureSpec.EXACTLY, MeasureSpec.EXACTLY);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		final int width = CustomWidth > 0 ? CustomWidth : display.getWidth();
		final float ratio = width / (float) root.banner.banner_width;

		if (root.banner.banner_content_type.equals("image")) {
			Config.LogDebug("AdControl", "Banner Resource is Image");
			final String bodyStr = "<img style=\"width:100%\" src=\""
					+ root.banner.banner_content_url + "\"/>";
			// Image banners pass 0 as the first format value, unlike HTML banners, which pass the
			// width ratio.
			final String htmlFormat = String.format(
					STANDARD_BANNER_HTML_FORMAT, 0d, bodyStr);
			webview.loadDataWithBaseURL(null, htmlFormat, "text/html", "utf8",
					null);

		} else if (root.banner.banner_content_type.equals("html")) {
			Config.LogDebug("AdControl", "Banner Resource is Html");
			final String bodyStr = "<div style='320px;float:left'>"
					+ root.banner.banner_content_url + "</div>";
			final String htmlFormat = String.format(
					STANDARD_BANNER_HTML_FORMAT, ratio, bodyStr);

			webview.loadDataWithBaseURL(null, htmlFormat, "text/html", "utf8",
					null);
		} else {
			Config.LogDebug("AdControl", "Banner Resource is Link");
			webview.loadUrl(root.banner.banner_content_url);
		}

		// The client is set after the load call on the same thread; its onPageFinished override
		// shows the control and reports completion.
		webview.setWebViewClient(new CustomWebViewClient(context, language,
				root, onDialogCreateListener) {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				AdControl.this.setVisibility(View.VISIBLE);
				Config.LogDebug("AdControl", "onPageFinished");
				try {
					if (onPMAdListener != null)
						onPMAdListener.onAdLoadCompleted();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}


		});

		return;
	}

	/**
	 * A wrapper of Android native Log to control the console output from your
	 * development side
	 * 
	 * @param tag
	 * @param msg
	 */
	public void log(String tag, String msg) {
		Config.LogDebug(tag, msg);
	}

	/**
	 * Change the context
	 * 
	 * @param context2
	 */
	public void setContext(Context context2) {
		context = context2;
	}

	/**
	 * Get the real width of ElmeFen Control
	 * 
	 * @return the width (in pixels)
	 */
	public int getAdWidth() {
		return adWidth;
	}

	/**
	 * Get the real height of ElmeFen Control
	 * 
	 * @return the height (in pixels)
	 */
	public int getAdHeight() {
		return adHeight;
	}

	/**
	 * Set the custom width for your banner, your real with can be obtained via
	 * getAdWidth()
	 * 
	 * @param width
	 *            (in dp)
	 */
	public void setCustomWidth(int width) {
		// Converts dp to pixels and truncates. Example: 320 dp at density 2.625 gives 840 px.
		CustomWidth = (int) (width
				* this.context.getResources().getDisplayMetrics().density);
	}

	public void enablePreCache(boolean enabled) {
	}

	public interface OnPreCacheFailedListener {
		public void onFailed(Exception e);
	}

	// when pre-cache completed, this will be called
	public interface OnPreCacheCompletedListener {
		public void onCompleted();
	}

	public void setOnPreCacheCompletedListener(
			OnPreCacheCompletedListener listener) {
		onPreCacheCompletedListener = listener;
	}

	public void setOnPreCacheFailedListener(OnPreCacheFailedListener listener) {
		onPreCacheFailedListener = listener;
	}

	private void initPrecacheHandler(final String sid) {

	}

	public void preCacheFileOperation(String sid) {

	}

	public void stopPreCache(boolean stopChecking) {
	}

	public void clearTimeStamp() {
	}

	/**
	 * Set SID with GPS location
	 * 
	 * @param sid
	 *            the AdSpace Id
	 * @param lat
	 *            latitude obtained from your code or elmefen SDK<br>
	 * @param lng
	 *            longitude obtained from your code or elmefen SDK<br>
	 */
	public void setSID(String sid, double lat, double lng) {
		// Stores the position as "lat,lng" in Commons.gpsLocation for the later feed request.
		Config.LogDebug("AdControl", "set SID with GPS, latitude:" + lat
				+ " longitude:" + lng);
		Commons.gpsLocation = lat + "," + lng;
		setSID(sid);
	}

	/**
	 * Set SID and load the ad data in the background
	 * 
	 * @param sid
	 */
	public void setSID(final String sid) {
		// Only digits are accepted; null, an empty string or "12a" reports onFailedToLoad(null)
		// and leaves SID unchanged.
		if (sid == null || !sid.matches("[0-9]+")) {
			Config.LogDebug("AdControl", "Error SID:" + sid);
			if (onPMAdListener != null) {
				if (adMobDFPClickListener != null) {
					// AdMob/DFP Error Handling
					try {

						((Activity) context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								onPMAdListener.onFailedToLoad(null);
							}
						});

					} catch (Exception ex) {
						Config.LogDebug("AdControl",
								"mediation onfailedtoload error: " + ex);
					}
				} else {
					onPMAdListener.onFailedToLoad(null);
				}
			}
			return;
		} else {
			// Within 60 seconds of Config.MediaLoginTimeStamp the call is ignored with no
			// callback. Example: a stamp of 1000 and a call at 1030 gives 30, so it returns. After
			// the window the stamp is reset to 0.
			if (Config.MediaLoginTimeStamp > 0) {
				if ((int) (System.currentTimeMillis() / 1000)
						- Config.MediaLoginTimeStamp < 60) {
					Config.LogDebug("AdControl", "Media login not expiry yet");
					return;
				}

				else
					Config.MediaLoginTimeStamp = 0;
			}
		}

		// SID changes before the fetch starts. The first use of a SID registers its current
		// rotation and an empty dialog list in Commons.
		SID = sid;
		Config.LogDebug("AdControl", "SID:" + SID);
		// start xml parsing run in another thread
		if (!Commons.containSID(sid)) {
			// set orientation
			Commons.setOrientationBySID(sid, display.getOrientation());
			Commons.setOpenedDialogsBySID(sid, new ArrayList<Dialog>());
		}

		singleTp.execute(new Runnable() {

			@Override
			public void run() {
				try {
					// parsing xml and creating info objects with a new thread

					final CommonXMLHandler bh = new CommonXMLHandler();
					// Runs on the executor thread. adjxmlFile is written before the post, so
					// fireThirdPartyTrackers sees the raw text of this fetch when onFeedCompleted
					// runs.
					final AdRootAndAdjxml adjxml = bh.update(context, sid);
					// need the adjxmlFile for thirdparty tracking purpose
					adjxmlFile = adjxml != null ? adjxml.getAdjxmlValue() : "";

					if (adjxml != null) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								try {
									Config.LogDebug("AdControl",
											"passing result: "
													+ adjxml.getAdrootValue());
									onFeedCompleted((AdRoot) adjxml
											.getAdrootValue());
								} catch (Exception ex) {
									Config.LogDebug("AdControl",
											"onFeedCompleted Error");
									if (onPMAdListener != null)
										if (adMobDFPClickListener != null) {
											// AdMob/DFP Error Handling
											try {

												((Activity) context)
														.runOnUiThread(new Runnable() {

															@Override
															public void run() {
																onPMAdListener
																		.onFailedToLoad(new Exception(
																				"Return item is empty"));
															}
														});

											} catch (Exception ex1) {
												Config.LogDebug(
														"AdControl",
														"mediation onfailedtoload error: "
																+ ex1);
											}
										} else {
											onPMAdListener
													.onFailedToLoad(new Exception(
															"Return item is empty"));
										}
								}

							}
						});
					} else
						Config.LogDebug("AdControl", "XML Null Result");
				} catch (Exception ex) {
					Config.LogDebug("AdControl", "SID Can not be set");
					if (onPMAdListener != null)
						if (adMobDFPClickListener != null) {
							// AdMob/DFP Error Handling
							try {

								((Activity) context)
										.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												onPMAdListener
														.onFailedToLoad(new Exception(
																"Return item is empty"));
											}
										});

							} catch (Exception ex1) {
								Config.LogDebug("AdControl",
										"mediation onfailedtoload error: "
												+ ex1);
							}
						} else {
							onPMAdListener.onFailedToLoad(new Exception(
									"Return item is empty"));
						}
				}
			}
		});
	}

	// Clears the media login stamp so the next setSID is not blocked by the 60-second window.
	protected static void onCreate(Activity activity,
			Bundle savedInstanceState, String from) {
		Config.MediaLoginTimeStamp = 0;

	}

	protected static void onResume() {

	}

	protected static void onSaveInstanceState(Bundle outState) {

	}

	protected static void onActivityResult(int requestCode, int resultCode,
			Intent data) {

	}

	// onPause and onDestroy only forward to SocialMediaUtil's static handlers.
	protected static void onPause() {
		SocialMediaUtil.onPause();
	}

	protected static void onDestroy() {
		SocialMediaUtil.onDestroy();
	}

	// Stored in a static field, so the key applies to every control in the process.
	public static void setWeiboKey(String weiboKey) {
		SocialMediaUtil.weibo_appkey = weiboKey;
	}

	/**
	 * set twitter consumerKey and consumerSecret
	 * 
	 * @param twitterKey
	 * @param twitterConsumerSecret
	 */
	public static void setTwitterKey(String twitterKey,
			String twitterConsumerSecret) {
		SocialMediaUtil.twitter_appkey = twitterKey;
		SocialMediaUtil.twitter_appsecret = twitterConsumerSecret;

		SocialMediaUtil.TWITTER_CALLBACK_URL = "oauth://" + twitterKey;
	}
}
