/*
 * Builds an ad-feed request URL from device, screen and connection details, then fetches and
 * parses it through the inherited updateByURL, rejecting any response whose banner id is zero. The
 * public no-argument update always throws, so callers must use the overload that takes a Context
 * and an activity id. getFeedURL picks the uuid parameter: the advertising id when the manifest
 * flag allows it, otherwise the telephony device id, with the wlan0 and then eth0 MAC address as
 * fallbacks.
 */
package com.elmefen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.b;
import com.google.android.gms.common.c;

import java.io.IOException;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import lombok.SneakyThrows;

public final class CommonXMLHandler extends SimpleBasedHandler {

	/**
	 * The feed URL cannot be built without a Context and activity id, so this form always throws
	 * ParameterNeededException.
	 */
	@Override
	public AdRoot update() throws ParameterNeededException {
		throw new ParameterNeededException();
	}

	/**
	 * SneakyThrows lets the checked Exception for a zero banner id, and any from updateByURL,
	 * escape without a throws clause; a parsed banner id of 0 counts as failure.
	 */
	@SneakyThrows
	AdRootAndAdjxml update(Context context, String snapActivityId) {

		Config.LogDebug("CommonXMLHandler","XML Data Feed Start");

		AdRootAndAdjxml result = super.updateByURL(AdRoot.class, context, getFeedURL(context, snapActivityId).toString());
       
		AdRoot adRoot = (AdRoot)result.getAdrootValue();
       
		Config.LogDebug("CommonXMLHandler","XML Stream Completed Banner ID: "+adRoot.banner.bannerid);
       
		if(adRoot.banner.bannerid ==0)
			throw new Exception("Zero Banner ID");

		return result;
	}

	public String getAdjxml() {

		return getAdjxmlfile();
	}  


	/**
	 * Query parameters are appended in this order; screensize uses raw pixels of the default
	 * display, such as 1080x1920.
	 */
	@SuppressWarnings("deprecation")
	private Uri getFeedURL(Context context, String snapActivityId) {

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);

		Uri.Builder feedURL = Uri.parse("https://adserver.example/adjxml.php").buildUpon();
		feedURL.appendQueryParameter("sid", snapActivityId);
		feedURL.appendQueryParameter("banner_sdk", "3.4");
		feedURL.appendQueryParameter("platform", "Android");
		feedURL.appendQueryParameter("osversion", Build.VERSION.RELEASE);
		feedURL.appendQueryParameter("deviceModel", String.format("%s(%s) %s", Build.BRAND, Build.MANUFACTURER, Build.MODEL));
		feedURL.appendQueryParameter("screensize", String.format("%dx%d", metrics.widthPixels, metrics.heightPixels));
		feedURL.appendQueryParameter("camera", "false");
		feedURL.appendQueryParameter("microphone", "false");
		feedURL.appendQueryParameter("wifi", Commons.checkConnectedToWifi(context)+"");
		feedURL.appendQueryParameter("gps", Commons.gpsLocation);
		// A 14-digit local timestamp, year through second, in the default time zone.
		feedURL.appendQueryParameter("ts", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		feedURL.appendQueryParameter("fc", FrequencyCapHandler.loadAll(context, snapActivityId));

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		// uuid gets the device id only when the phone-state flag is set; a null id leaves it
		// empty.
		String uuid = "";
		if(Commons.foundReadPhoneState){
			if(null == tm.getDeviceId()) 
			{
				uuid = "";
			}else
			{
				uuid = tm.getDeviceId();
			}
		}

		String carrierName = tm.getNetworkOperatorName();
		// When enabled, the advertising id replaces whatever device id was read above.
		if(EnableADID(context)){
			uuid = getADID(context);
			Log.v("uuid ADID:", uuid);
		}else{
			// Fall back to the MAC address when the device id is blank, all zeros or "null"
			if((uuid.replaceAll("0", "").equals("")) || ((uuid.equals("null")) && Commons.foundAccessNetworkState)){

				// eth0 is tried only when wlan0 yields an empty string; the error marker from
				// getMACAddress is sent as it stands.
				uuid = getMACAddress("wlan0");
				if(uuid.equals("")){
					uuid = getMACAddress("eth0");
				}  
			}
			Log.v("uuid MAC:", uuid);
		}

		feedURL.appendQueryParameter("uuid", uuid);
		feedURL.appendQueryParameter("carrierName", carrierName);
		// A key missing from the map is appended as the text "null".
		HashMap map = Commons.getDpHeightWidth(context);
		feedURL.appendQueryParameter("dpwidth", map.get("width")+ "");
		feedURL.appendQueryParameter("dpheight", map.get("height")+ "");
		feedURL.appendQueryParameter("tablet", Commons.isTabletDevice(context)+"");
		feedURL.appendQueryParameter("lite", "true");

		Config.LogDebug("isTabletDevice", "is tablet? = "+Commons.isTabletDevice(context));
		Config.LogDebug("isTabletDevice", "dpwidth = "+map.get("width"));
		Config.LogDebug("isTabletDevice", "dpheight = "+map.get("height"));

		Config.LogDebug("CommonXMLHandler","XML Data URL: "+feedURL.toString());
		return feedURL.build();
	}

	@SuppressLint("NewApi")
	public static String getMACAddress(String interfaceName) {
		try {

			String address = "";
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			// A null interfaceName matches every interface; the last match wins
			for (NetworkInterface intf : interfaces) {
				if (interfaceName != null) {
					if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
				}
				byte[] mac = intf.getHardwareAddress();

				// A null hardware address returns "" at once, even when other interfaces would
				// still match.
				if (mac==null) return "";

				StringBuilder buf = new StringBuilder();
				// Each byte becomes two uppercase hex digits plus a colon; the trailing colon is
				// dropped and the result lowercased, so bytes 0x0A, 0xFF give "0a:ff".
				for (int idx=0; idx<mac.length; idx++)
					buf.append(String.format("%02X:", mac[idx]));       
				if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
				address = buf.toString().toLowerCase();
			}
			return address;
		} catch (Exception ex) { return "getMACAddressError"; }
	}

	/**
	 * Lookup failures are printed and leave adInfo null; then, or when limit-ad-tracking is on,
	 * the fixed default string is returned instead of a real id.
	 */
	public String getADID(Context ctx){
		AdvertisingIdClient.Info adInfo = null;
		try {
			adInfo =  AdvertisingIdClient.getAdvertisingIdInfo(ctx.getApplicationContext());
		}catch (IllegalStateException e) {
			e.printStackTrace();
		}catch (c e) {
			e.printStackTrace();
		}catch (b e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}

		String ADID = "00000000000000000000000000000000";
		if(adInfo != null)
		{
			if(!adInfo.isLimitAdTrackingEnabled())
			{
				ADID = adInfo.getId();
			}
		}
		return ADID;
		
	}

	/**
	 * ctx must be an Activity, since the cast sits outside the try. The flag comes from manifest
	 * metadata, defaulting to true; a missing metadata bundle raises NullPointerException, which
	 * returns true, and an unknown package also leaves true.
	 */
	private Boolean EnableADID(Context ctx){

		Activity activity = (Activity) ctx;
		Boolean ADID = true;
		try {
			ApplicationInfo ai;
			ai = ctx.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			Bundle aBundle = ai.metaData;
			ADID = aBundle.getBoolean("PixelSDKEnableADID", true);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {

			return ADID;
		}

		return ADID;
	}

}
