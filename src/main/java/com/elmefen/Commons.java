/*
 * Gathers static helpers shared across the SDK. When an ad is clicked, onAdClick picks an action
 * from the ad's expanded-content type: it opens an in-app dialog, starts an outside activity, or
 * only fires the click tracker. logAdEvent sends that tracker request on its own thread through
 * getConnection. checkPermission scans the host app's manifest and sets the static found* flags
 * that onAdClick later reads, so it should run before clicks are handled, or phone links are
 * refused. The class also keeps per-SID orientation and dialog maps, fixed UI strings in three
 * languages, and small display, network, bitmap and file helpers.
 */
package com.elmefen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.elmefen.AdControl.OnPMAdListener;
import com.elmefen.CommonXMLHandler.AdRoot;
import com.elmefen.CommonXMLHandler.AdRoot.ExpendedContent;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

/** Utility for handling data common to all/most of the classes in SDK. */
public final class Commons {
	
	public static Boolean is_RM5_Selfie_Running = false;

    public static final String write_ext_storage = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static final String SDPath = "/PixelPreCache/";
    
    public static final String ERROR_RETURN_ITEM_EMPTY = "Return item is empty";
    public static final String ERROR_UNKNOWN_BANNER_TYPE = "Unknown Banner Type";

    /**
     * Start false and are only ever set to true, by checkPermission; nothing here resets them, so
     * a second call can add permissions but never clear one. onAdClick drops phone-link ads while
     * foundCallPhone is false.
     */
    public static boolean foundInternet = false;
    public static boolean foundCallPhone = false;
    public static boolean foundReadPhoneState = false;
    public static boolean foundAccessNetworkState = false;
    
    /**
     * Keyed by SID and shared by every caller in the process; raw types, so values are cast back
     * on read (Integer for orientations, ArrayList for dialogs).
     */
    private static HashMap orientationMap = new HashMap();
    private static HashMap dialogsMap = new HashMap();
    
    public static boolean justPlayVideoBanner = false;
    
    public static String gpsLocation = "";
    
    /** General purpose common email sending intent.
     * @param context
     * @param address Recipient address.
     * @param subject Optional subject/header text of email.
     * @param text Email body text
     * @param cc 
     * */
    public static Intent newEmailIntent(Context context, String address,
            String subject, String text, String cc) {
    
        // ACTION_SEND with the message/rfc822 type lets email apps offer to handle it; address and
        // cc are each wrapped in a one-element array because EXTRA_EMAIL and EXTRA_CC take String
        // arrays.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_CC, new String[] { cc });
        intent.setType("message/rfc822");

        return intent;
    }

    
    /** Handles click actions for each different type of advertisements */
    @SuppressLint("NewApi")
	static void onAdClick(final Context context, final AdRoot ad,
            final Language lang, final OnPMAdListener mAdListener, final AdControl.OnDialogCreateListener ODCL) {
    	
        
    	// The intent is built for every type but only the external case sends it.
    	final ExpendedContent ec = ad.expended_content;
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ec.expended_content_url));
        
        Config.LogDebug("onAdClick", "ExpendedContentType: " + ec.getExpendedContentType().toString());
       
        // media, internal, phonelink and internal_splash each guard with the dialog class's static
        // isShown flag: a click while it is true returns at once, otherwise the flag is set before
        // the dialog is built, so a rapid second click opens no second dialog. This method only
        // sets those flags. external and video have no such guard.
        switch (ec.getExpendedContentType()) {
        case media:
        	if (MediaPlayerDialog.isShown.get()){
        		Config.LogDebug("Commons", "Banner double Clicked");
        		return;
        	}else{
        		MediaPlayerDialog.isShown.set(true);
        		// The tracker fires only after the guard passes, so dropped double clicks are not
        		// counted.
        		logAdEvent(ad.tracker.click_tracker_url, "Click Tracker");
        		
        		try {
        			MediaPlayerDialog MPD = new MediaPlayerDialog(context, null);
        			
        			Config.LogDebug("onAdClick", "context: "+context);
        			
        			MPD.setMediaPath(ad.expended_content.expended_content_url);
        			// Cancel and dismiss both report back through the same onDismiss callback; the
        			// listener may be null.
        			OnCancelListener ocl = new OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
			                if(mAdListener != null)
			                	mAdListener.onDismiss();
						}
					};
					
					MPD.setOnCancelListener(ocl);
					
					OnDismissListener odl = new OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
			                if(mAdListener != null)
			                	mAdListener.onDismiss();
						}
					};
					
					MPD.setOnDismissListener(odl);
					
        			MPD.startPlay();
        			MPD.show();

        		} catch (Exception e) {
        			// A failure while building or starting the player shows the localized failure
        			// text instead of reaching the host app.
        			Toast.makeText(context, lang.FAILED_OPEN_LINK, Toast.LENGTH_LONG).show();
        			e.printStackTrace();
        		}
        	}
            break;
        case internal:
        	if (FullScreenBrowser.isShown.get()){
        		Config.LogDebug("Commons", "Banner double Clicked");
        		return;
        	}else{
        		FullScreenBrowser.isShown.set(true);
        		logAdEvent(ad.tracker.click_tracker_url, "Click Tracker");
        		
        		try {
                	final FullScreenBrowser browser = new FullScreenBrowser(context, lang, ad,ODCL);// AlertDialog wrapping up Browser
                	Config.LogDebug("onAdClick", "context: "+context);
                    browser.loadUrl(ec.expended_content_url);
                    	
					browser.setOnCancelListener(new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
			                if (mAdListener != null) {
			                	mAdListener.onDismiss();
			                }
						}
					});
					browser.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							// The browser is closed before the host is told the ad went away.
							browser.closeBrowser();
			                if (mAdListener != null) {
			                	mAdListener.onDismiss();
			                }
						}
					});
					
				} catch (Exception e) {
					e.printStackTrace();
				}
        	}
            break;
        case phonelink:
        	// Without CALL_PHONE in the manifest the click is dropped before the tracker fires, so
        	// no click is recorded.
        	if (!foundCallPhone){
        		Config.LogDebug("Commons", "No permission for Phone Calling");
        		return;
        	}
        	if (CustomBuilder.isShown.get()){
        		Config.LogDebug("Commons", "Banner double Clicked");
        		return;
        	}else{
        		CustomBuilder.isShown.set(true);		
        		logAdEvent(ad.tracker.click_tracker_url, "Click Tracker");
        		
        		try {
				    new CustomBuilder(context).initPhoneCall(ad.expended_content.expended_content_url, lang, ODCL);
				    Config.LogDebug("onAdClick", "context: "+context);
        		} catch (Exception e) {
                   e.printStackTrace();
                } 
        	}
            break;
        case internal_splash:
        	if (ClassicBrowser.isShown.get()){
        		Config.LogDebug("Commons", "Banner double Clicked");
        		return;
        	}else{
        		ClassicBrowser.isShown.set(true);
        		logAdEvent(ad.tracker.click_tracker_url, "Click Tracker");
        		
        		try {
                	// This dialog is built from the application context rather than the caller's
                	// context.
                	final ClassicBrowser browser = new ClassicBrowser(context.getApplicationContext(), lang, ad, lang.CLOSE, ODCL);// AlertDialog wrapping up Browser
                	Config.LogDebug("onAdClick", "context: "+context.getApplicationContext());
                    browser.loadUrl(ec.expended_content_url);
                    	
					browser.setOnCancelListener(new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
			                if (mAdListener != null) {
			                	mAdListener.onDismiss();
			                }
						}
					});
					browser.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							browser.closeBrowser();
			                if (mAdListener != null) {
			                	mAdListener.onDismiss();
			                }
						}
					});
					
				} catch (Exception e) {
					e.printStackTrace();
				}
        	}
            break;
        case external:
        	logAdEvent(ad.tracker.click_tracker_url, "Click Tracker");
        	
            try {
    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    			// The application context is not an Activity, so Android requires
    			// FLAG_ACTIVITY_NEW_TASK to start an activity from it.
    			context.getApplicationContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    			Config.LogDebug("onAdClick", "context: "+context.getApplicationContext());

			} catch (Exception e) {
				Toast.makeText(context, lang.FAILED_OPEN_LINK, Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}

            break;
        case video:
        	logAdEvent(ad.tracker.click_tracker_url, "Click Tracker");
        	
            try {
            	final Intent intent2 = new Intent(android.content.Intent.ACTION_VIEW);
        	    intent2.setDataAndType(Uri.parse(ec.expended_content_url), "video/*");
				context.getApplicationContext().startActivity(intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				Config.LogDebug("onAdClick", "context: "+context.getApplicationContext());
			} catch (Exception e) {
				Toast.makeText(context, lang.FAILED_OPEN_LINK, Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
            
            break;
		// Unrecognized types still count the click but open nothing.
		default:
			logAdEvent(ad.tracker.click_tracker_url, "Click Tracker");
			break;
        }
    }
    
    /** Set Adject Ad Event */
    static void logAdEvent(final String event_url, final String eventName) {
        // Null or empty URLs are skipped; otherwise a new thread is started per event, since
        // Android forbids network calls on the main thread. getResponseCode is what actually sends
        // the request; the code is only logged under eventName as tag, and failures are printed,
        // never returned to the caller.
        if(event_url != null && !event_url.equals(""))
            new Thread() {
                @Override
                public void run() {
                    HttpURLConnection conn = null;
                    try {
                        conn = getConnection(null, event_url);
                        Config.LogDebug(eventName, "Response code: " + conn.getResponseCode());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs even on failure so the connection is released; conn stays null if
                        // getConnection threw.
                        if (conn != null) conn.disconnect();
                    }
                }
            }.start();
    }
    

    
    /** Perform the necessary check to make sure the SDK can run based AndroidManifest.xml's settings. */
    public static void checkPermission(Context context) {
       // Only the manifest's requested permissions are read, not whether the user granted them.
       // Each of the four that is missing is logged as an error, but nothing stops the SDK. Any
       // exception is caught and logged.
       try {
            PackageManager pm = context.getPackageManager(); 
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);

            if (pi.requestedPermissions != null) { // in case manifest does not have any user-uses-permission            
                for (String p : pi.requestedPermissions) { 
                    Config.LogDebug("checkPermission->permission", p);
                    if (android.Manifest.permission.INTERNET.equals(p)) {
                        foundInternet = true;
                    }
                    if (android.Manifest.permission.CALL_PHONE.equals(p)) {
                        foundCallPhone = true;
                    }
                    if (android.Manifest.permission.READ_PHONE_STATE.equals(p)) {
                        foundReadPhoneState = true;
                    }
                    if (android.Manifest.permission.ACCESS_NETWORK_STATE.equals(p)) {
                    	foundAccessNetworkState = true;
                    }
                }
            }
            if(!foundInternet)
                Log.e("ElmeFen->checkMission", "misconfiguration found, missing android.permission.INTERNET");
            if(!foundCallPhone)
                Log.e("ElmeFen->checkMission", "misconfiguration found, missing android.permission.CALL_PHONE");
            if(!foundReadPhoneState)
                Log.e("ElmeFen->checkMission", "misconfiguration found, missing android.permission.READ_PHONE_STATE");
            if(!foundAccessNetworkState)
                Log.e("ElmeFen->checkMission", "misconfiguration found, missing android.permission.ACCESS_NETWORK_STATE");
        } catch(Exception e) {
        	e.printStackTrace();
            Config.LogDebug("checkPermission", e.getMessage());
        }
    }
    /**
     * Opens but does not connect; the caller sends the request. The cast makes a plain http URL
     * throw ClassCastException. Connect and read timeouts are both Config.CONNECTION_TIME_OUT,
     * 10000 ms, and a fixed User-Agent is set.
     */
    static HttpsURLConnection getHttpsConnection(
			Context ctx, String url_str) throws IOException {
    	
    	Config.LogDebug("getConnection", "Create Connection Start");
		
		
		URL url = null;
		HttpsURLConnection conn = null;
		
		url = new URL(url_str);
		conn = (HttpsURLConnection) url.openConnection();
		conn.setReadTimeout(Config.CONNECTION_TIME_OUT);
		conn.setConnectTimeout(Config.CONNECTION_TIME_OUT);
		
		conn.setRequestProperty("User-Agent", "androidsdk");
		Config.LogDebug("getConnection", "Create Connection Completed");
		return conn;
	}
    /**
     * Same setup as getHttpsConnection but cast to HttpURLConnection, which HttpsURLConnection
     * extends, so http and https URLs both work. A malformed URL throws MalformedURLException, an
     * IOException, to the caller.
     */
    static HttpURLConnection getConnection(
			Context ctx, String url_str) throws IOException {
    	
    	Config.LogDebug("getConnection", "Create Connection Start");
		
		
		URL url = null;
		HttpURLConnection conn = null;
		
		url = new URL(url_str);
		conn = (HttpURLConnection) url.openConnection();
		conn.setReadTimeout(Config.CONNECTION_TIME_OUT);
		conn.setConnectTimeout(Config.CONNECTION_TIME_OUT);
		
		conn.setRequestProperty("User-Agent", "androidsdk");
		Config.LogDebug("getConnection", "Create Connection Completed");
		return conn;
	}

    /**
     * Decodes Base64 text to bytes, then to a Bitmap; text that is not valid Base64 makes
     * Base64.decode throw IllegalArgumentException.
     */
    @SuppressLint({ "InlinedApi", "NewApi" })
	static Bitmap getImageBitmap(String encImg) {
        return Bytes2Bimap(Base64.decode(encImg, Base64.DEFAULT));
    }
    /**
     * An empty array gives null without calling the decoder; BitmapFactory also returns null when
     * the bytes are not a decodable image, so callers must handle null either way.
     */
    static Bitmap Bytes2Bimap(byte[] b) {
        if (b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        } else {
            return null;
        }
    }

    /**
     * Fixed UI text: the _ENG, _CHT and _CHS groups hold the same message keys, in English and
     * Chinese. Several SELFIE service messages share one text within a language.
     */
    final static String FAILED_OPEN_LINK_ENG = "Failed to open link";
    final static String SKIP_ENG = "Skip";
    final static String CLOSE_ENG = "Close";
    final static String CONFIRM_ENG = "OK";
    final static String CANCEL_ENG = "Cancel";
    final static String NOW_LOADING_ENG = "Now loading, please wait......";
    final static String MESSAGE_CALL_ENG = "Call to the number:";
    final static String MESSAGE_MARKET_ENG = "Connect to the Google Play and download Android App";
    final static String MESSAGE_WEBLINK_ENG = "Process to the URL:";
    final static String SELFIE_SAVE_TO_GALLERY_ENG = "Photo was saved to album";
    final static String SELFIE_UNABLE_SAVE_TO_GALLLERY_ENG = "Photo cannot be saved to album";
    final static String SELFIE_UPLOAD_COMPLETE_ENG = "Congratulations! Photo was uploaded successfully!";
    final static String SELFIE_UPLOAD_FAIL_ENG = "Sorry, upload failed, please try again later.";
    final static String SELFIE_UPLOADING_ENG = "Uploading...";
    
    final static String SELFIE_serviceDisabledPhotoTxt_ENG = "Sorry, your device does not support this service.";
    final static String SELFIE_serviceUnavailablePhotoTxt_ENG = "Sorry, your device does not support this service.";
    final static String SELFIE_serviceDisabledTxt_ENG = "Service is not available, please try again later.";
    final static String SELFIE_serviceUnavailableTxt_ENG = "Sorry, your device does not support this service.";

    final static String FAILED_OPEN_LINK_CHT = "無法打開鏈接";
    final static String SKIP_CHT = "跳過";
    final static String CLOSE_CHT = "關閉";
    final static String CONFIRM_CHT = "確定";
    final static String CANCEL_CHT = "取消";
    final static String NOW_LOADING_CHT = "載入中請稍候......";
    final static String MESSAGE_CALL_CHT = "撥打電話到:";
    final static String MESSAGE_MARKET_CHT = "連結到Google Play下載Android App";
    final static String MESSAGE_WEBLINK_CHT = "連結到網址:";
    final static String SELFIE_SAVE_TO_GALLERY_CHT = "相片保存到相簿";
    final static String SELFIE_UNABLE_SAVE_TO_GALLLERY_CHT = "相片未能保存到相簿";
    final static String SELFIE_UPLOAD_COMPLETE_CHT = "恭喜！照片已經上傳成功！";
    final static String SELFIE_UPLOAD_FAIL_CHT = "照片未能上傳，請稍後再試。";
    final static String SELFIE_UPLOADING_CHT = "上傳中...";
    
    final static String SELFIE_serviceDisabledPhotoTxt_CHT = "對不起，您的裝置未能支援這個功能。";
    final static String SELFIE_serviceUnavailablePhotoTxt_CHT = "對不起，您的裝置未能支援這個功能。";
    final static String SELFIE_serviceDisabledTxt_CHT = "對不起，您的裝置未能支援這個功能。";
    final static String SELFIE_serviceUnavailableTxt_CHT = "對不起，您的裝置未能支援這個功能。";
    
    final static String FAILED_OPEN_LINK_CHS = "无法打开链接";
    final static String SKIP_CHS = "跳过";
    final static String CLOSE_CHS = "关闭";
    final static String CONFIRM_CHS = "确定";
    final static String CANCEL_CHS = "取消";
    final static String NOW_LOADING_CHS = "加载中请稍候......";
    final static String MESSAGE_CALL_CHS = "拨打电话到:";
    final static String MESSAGE_MARKET_CHS = "链接到Google Play下载Android App";
    final static String MESSAGE_WEBLINK_CHS = "连接到网址:";
    final static String SELFIE_SAVE_TO_GALLERY_CHS = "相片保存到相簿";
    final static String SELFIE_UNABLE_SAVE_TO_GALLLERY_CHS = "相片未能保存到相簿";
    final static String SELFIE_UPLOAD_COMPLETE_CHS = "恭喜！照片已经上传成功！";
    final static String SELFIE_UPLOAD_FAIL_CHS = "照片未能上传，请稍后再试。";
    final static String SELFIE_UPLOADING_CHS = "上载中...";
    
    final static String SELFIE_serviceDisabledPhotoTxt_CHS = "对不起，您的装置未能支援这个功能。";
    final static String SELFIE_serviceUnavailablePhotoTxt_CHS = "对不起，您的装置未能支援这个功能。";
    final static String SELFIE_serviceDisabledTxt_CHS = "对不起，您的装置未能支援这个功能。";
    final static String SELFIE_serviceUnavailableTxt_CHS = "对不起，您的装置未能支援这个功能。";
    
    
    /**
     * Replaces any earlier value for the same SID; the int is boxed into the raw map.
     */
    public static void setOrientationBySID(String sid, int orientation){
    	orientationMap.put(sid, orientation);
    	
    }
    
    public static void setOpenedDialogsBySID(String sid, ArrayList ODL){
    	dialogsMap.put(sid, ODL);
    	
    }
    
    /**
     * Checks only the orientation map, so an SID stored only through setOpenedDialogsBySID reports
     * false.
     */
    public static boolean containSID(String sid){
        return orientationMap.containsKey(sid);
        
    }
    
    /**
     * Unboxing a missing entry throws NullPointerException, so callers should check containSID
     * first.
     */
    public static int getOrientationBySID(String sid){
    	return (Integer) orientationMap.get(sid);
    }
    
    /**
     * Returns null for an unknown SID, otherwise the stored list itself, so changes by one caller
     * are seen by every later reader.
     */
    public static ArrayList getOpenedDialogsBySID(String sid){
    	return (ArrayList) dialogsMap.get(sid);
    }
    
    /**
     * Masks out the size bits of screenLayout; since the size constants rise from small to xlarge,
     * both LARGE and XLARGE screens count as tablets.
     */
    static boolean isTabletDevice(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Converts pixels to density-independent pixels, truncating: a 1080 by 1920 pixel screen at
	 * density 3.0 gives width 360 and height 640. Values are boxed Integers under the keys
	 * "height" and "width".
	 */
	static HashMap getDpHeightWidth(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	    int dpHeight = (int)(metrics.heightPixels / metrics.density);
	    int dpWidth = (int)(metrics.widthPixels / metrics.density);
	    HashMap ret = new HashMap();
	    ret.put("height", dpHeight);
	    ret.put("width", dpWidth);
	    
	    return ret;
	}

	/**
	 * getNetworkInfo may return null when the device has no Wi-Fi, which counts as not connected.
	 */
	public static boolean checkConnectedToWifi(Context context){
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return mWifi != null && mWifi.isConnected();
	}
	

	
	public static final float getSrceenDensity(final Context context) { return context.getResources().getDisplayMetrics().density; }
    /**
     * Width is in raw pixels widened to float, not dp.
     */
    public static final float getSrceenWidth(final Context context) { return context.getResources().getDisplayMetrics().widthPixels; }	
	
	/**
	 * Returns a new array one longer with pValue last and leaves the input unchanged: {"a","b"}
	 * with "c" gives {"a","b","c"}. Each call copies the whole array.
	 */
	public static String[] ArrayPush(final String[] pArray, final String pValue){
		final String[] modArray = new String[pArray.length+1];
		System.arraycopy(pArray, 0, modArray, 0, pArray.length);
		modArray[pArray.length] = pValue;
		return modArray;
	}

	/**
	 * mkdirs also creates any missing parent folders; nothing happens when the path is already a
	 * directory.
	 */
	public static void _dirChecker(String dir) {
		File f = new File(dir); 
		
		if(!f.isDirectory()) { 
			f.mkdirs(); 
		} 
	}
	
	/**
	 * Looks up the package name for the Binder calling uid and asks PackageManager whether it
	 * holds the permission. Outside an incoming IPC call, getCallingUid returns this process's own
	 * uid, so the check is then against the host app.
	 */
	public static boolean checkGrantedPermission(Context ctx, String permission) {
	    final PackageManager packageManager = ctx.getPackageManager();
	    final int res = packageManager.checkPermission(permission, packageManager.getNameForUid(Binder.getCallingUid()));
	    return res == PackageManager.PERMISSION_GRANTED;
	} 
	
	/**
	 * Probes by reflection for a class from an external tracking library; if it is absent, an
	 * error naming the jar to import is logged and nothing is thrown.
	 */
	public static void checkKruxLibraryExists(Context ctx) {
		try {
			Config.LogDebug("checkSetup", "pixel-krux-tracker-2.0.jar");
			Class.forName("com.krux.androidsdk.aggregator.KruxEventAggregator");
		} catch (ClassNotFoundException e) {
			Log.e("ElmeFen->CheckSetup", "please import library 'pixel-krux-tracker-2.0.jar' into project");
		}
	}
}
