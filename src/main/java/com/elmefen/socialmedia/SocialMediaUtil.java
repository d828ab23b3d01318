/*
 * Shares a captured selfie bitmap to a network chosen by URL query parameters. initShareParameters
 * fills in the network, texts and fan-page settings, then SharePhoto dispatches on share_network
 * to a server upload, Weibo, Twitter or Instagram. Preview and capture URLs set the camera and
 * crop rectangles in the same way. The image, context and share strings are static and are read
 * directly by the Twitter tasks, so SharePhoto or setTwitterVerifier must set context before those
 * paths run. Progress and results reach the caller through an optional OnSelfieRedirectResponse,
 * via OnUploading, OnFinish and OnRedirect.
 */
package com.elmefen.socialmedia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.Toast;

import com.elmefen.Commons;
import com.elmefen.Commons.Language;
import com.elmefen.Config;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class SocialMediaUtil {
	/**
	 * Selfie to share. TwitterGetAccessTokenTask reads it directly, and SharePhoto does nothing
	 * while it is null.
	 */
	public static Bitmap image = null;

	static Bundle savedInstance;
	/**
	 * Set by SharePhoto and setTwitterVerifier. Preferences, Weibo, Instagram and the Twitter
	 * tasks read it, and loginTwitter requires it to be an Activity.
	 */
	static Context context;

	/**
	 * Filled by initShareParameters. Weibo and Twitter join text, hashtags and url with spaces,
	 * and the gallery save uses subject and text as title and description.
	 */
	public static String share_text = "";
	public static String share_hashtags = "";
	public static String share_url = "";
	public static String share_subject = "";
	public static String share_body = "";

	public static String bannerid="";

	public static String weibo_appkey="";

	public static String twitter_appkey="";
	public static String twitter_appsecret="";

	public static String TWITTER_CALLBACK_URL = "oauth://com.elmefen";
	public static String URL_PARAMETER_TWITTER_OAUTH_VERIFIER = "oauth_verifier";
	public static String PREFERENCE_TWITTER_OAUTH_TOKEN = "TWITTER_OAUTH_TOKEN";
	public static String PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET = "TWITTER_OAUTH_TOKEN_SECRET";
	public static String PREFERENCE_TWITTER_IS_LOGGED_IN = "TWITTER_IS_LOGGED_IN";

	public static Intent twitterBackIntent=null;

	/**
	 * Optional receiver of upload events; OnRedirect, OnUploading and OnFinish call it without a
	 * null check, so each caller here tests it first.
	 */
	OnSelfieRedirectResponse onSelfieRedirectResponse;

	/**
	 * Camera rectangle parsed from a preview URL by initPreviewParameters; zero until that runs.
	 */
	public int camera_x = 0;
	public int camera_y = 0;
	public int camera_width = 0;
	public int camera_height = 0;

	/**
	 * Crop rectangle parsed by initCaptureParameters.
	 */
	public int crop_x = 0;
	public int crop_y = 0;
	public int crop_width = 0;
	public int crop_height = 0;

	/**
	 * Pixel size of the image last written by saveImageFile, sent in the upload form as imageWidth
	 * and imageHeight.
	 */
	int selfie_width = 0;
	int selfie_height = 0;

	public String share_network = "";
	/**
	 * The default "me" holds only until initShareParameters runs, which resets it to "". An empty
	 * ID makes the fbfanpage share show the unavailable message instead of uploading.
	 */
	private String fanPageID = "me";
	private String postToUs = "n";

	/**
	 * Messages supplied in the share or preview URL; an empty string means the Language default is
	 * shown instead.
	 */
	public String loadingTxt = "";
	public String uploadSuccessTxt = "";
	public String uploadFailureTxt = "";
	public String serviceDisabledTxt = "";
	public String serviceUnavailableTxt = "";
	public String saveSuccessTxt = "";
	public String saveFailureTxt = "";
	public String serviceDisabledPhotoTxt = "";
	public String serviceUnavailablePhotoTxt = "";

	private IWeiboShareAPI mWeiboShareAPI = null;

	public SocialMediaUtil() {
	}

	public void setOnSelfieRedirectResponse(
			OnSelfieRedirectResponse onSelfieRedirectResponse) {
		this.onSelfieRedirectResponse = onSelfieRedirectResponse;
	}

	public void OnRedirect(String url) {
		onSelfieRedirectResponse.onRedirect(url);
	}

	public void OnUploading() {
		onSelfieRedirectResponse.onUploading();
	}

	public void OnFinish(Boolean success) {
		onSelfieRedirectResponse.onFinish(success);
	}

	public void setShareImage(Bitmap _image) {
		image = _image;
	}

	public void SharePhoto(Context context, WebView facebook_login_view,
			Language language) {
		if (image != null) {
			// context is assigned before setPostOnFacebook, because that method reads the static
			// context to open its preferences.
			SocialMediaUtil.context = context;
			// Clears the Facebook flag first, so only the fbfanpage branch leaves it set.
			setPostOnFacebook(false);
			Config.LogDebug("SocialMediaUtil SharePhoto", share_network);
			// Seconds since the epoch; showPublishResult resets it to 0 when a Twitter publish
			// ends.
			Config.MediaLoginTimeStamp = (int) (System.currentTimeMillis() / 1000);
			// An unrecognised network, including "", does nothing beyond the flag and the
			// timestamp.
			if (share_network.equals("facebook")) {
				// Plain "facebook" only shows the service-disabled message and uploads nothing.
				Toast.makeText(
						context,
						language.SELFIE_serviceDisabledTxt,
						Toast.LENGTH_LONG).show();
			} else if (share_network.equals("fbfanpage")) {
				if (fanPageID.equals("")) {
					String unvailable = language.SELFIE_serviceUnavailableTxt;
					if (!serviceUnavailableTxt.equals(""))
						unvailable = serviceUnavailableTxt;

					Toast.makeText(context, unvailable, Toast.LENGTH_LONG)
							.show();
				} else {
					setPostOnFacebook(true);
					saveFBSelfie();
				}
			} else if (share_network.equals("weibo")) {
				loginWeibo();
			} else if (share_network.equals("twitter")) {
				loginTwitter();
			} else if (share_network.equals("instagram")) {
				startSharingtoInstagram(language);
			} else if (share_network.equals("snap")) {
				// The upload runs 1000 ms after this call.
				SnapSelfieUpload(1000);
			}
		}

	}

	private void saveFBSelfie() {
		// On API levels above 9, lifts thread-policy checks for the blocking upload that the
		// Handler below runs on this thread's looper.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// The Handler binds to the calling thread's Looper, so even with a delay of 0 the upload
		// runs after the current message, not inline.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				try {
					String filename = "upload.jpeg";
					MultipartUtility multipart = new MultipartUtility(
							Config.pixel_link + "/script/upload", "UTF-8");
					// saveImageFile runs before the size fields are added, so imageWidth and
					// imageHeight describe this image.
					multipart.addFilePart("file",
							new File(saveImageFile(filename)));
					multipart.addFormField("multipart", "1");
					multipart.addFormField("postOnFacebook", "1");
					multipart.addFormField("fbFanPageID", fanPageID);
					// postToUs is lowercased by initShareParameters and defaults to "n".
					multipart.addFormField("postToUs", postToUs);
					multipart.addFormField("imageWidth", selfie_width + "");
					multipart.addFormField("imageHeight", selfie_height + "");
					multipart.addFormField("hashtags", Config.hashtags);

					// This listener only logs the reply, so the selfie listener hears nothing from
					// this path.
					multipart.setOnHttpPostListener(new SnapFBUploadListener(
							SocialMediaUtil.this));
					multipart.finish();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}, 0);

	}

	public void initPreviewParameters(String url) {
		try {
			// Decodes each name=value pair as UTF-8. Unknown names are ignored and a repeated name
			// keeps its last value. A non-integer such as x=abc skips only that pair, while a
			// malformed URL leaves every field unchanged, because nothing is reset first.
			List<NameValuePair> query = URLEncodedUtils.parse(new URI(url),
					"UTF-8");
			for (NameValuePair param : query) {
				try {
					if (param.getName().equals("x")) {
						camera_x = Integer.parseInt(param.getValue());
					} else if (param.getName().equals("y")) {
						camera_y = Integer.parseInt(param.getValue());
					} else if (param.getName().equals("width")) {
						camera_width = Integer.parseInt(param.getValue());
					} else if (param.getName().equals("height")) {
						camera_height = Integer.parseInt(param.getValue());
					} else if (param.getName().equals("serviceDisabledTxt")) {
						serviceDisabledTxt = (param.getValue());
					} else if (param.getName().equals(
							"serviceUnavailableTxt")) {
						serviceUnavailableTxt = (param.getValue());
					} else if (param.getName().equals(
							"serviceDisabledPhotoTxt")) {
						serviceDisabledPhotoTxt = (param.getValue());
					} else if (param.getName().equals(
							"serviceUnavailablePhotoTxt")) {
						serviceUnavailablePhotoTxt = (param.getValue());
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
	}

	public void initCaptureParameters(String url) {
		try {
			// Parses like initPreviewParameters; e.g. ?x=10&y=20&width=300&height=400 gives crop_x
			// 10, crop_y 20, crop_width 300 and crop_height 400.
			List<NameValuePair> query = URLEncodedUtils.parse(new URI(url),
					"UTF-8");
			for (NameValuePair param : query) {
				try {
					if (param.getName().equals("x")) {
						crop_x = Integer.parseInt(param.getValue());
					} else if (param.getName().equals("y")) {
						crop_y = Integer.parseInt(param.getValue());
					} else if (param.getName().equals("width")) {
						crop_width = Integer.parseInt(param.getValue());
					} else if (param.getName().equals("height")) {
						crop_height = Integer.parseInt(param.getValue());
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
	}

	public void initShareParameters(String url) {
		// Resets every share field first, so nothing carries over from an earlier share and any
		// omitted parameter keeps its empty default; fanPageID becomes "", not "me".
		share_network = ("");

		share_text = ("");
		share_hashtags = ("");
		share_subject = ("");
		share_body = ("");
		share_url = "";
		fanPageID = "";
		postToUs = "n";
		loadingTxt = "";
		uploadSuccessTxt = "";
		uploadFailureTxt = "";
		serviceDisabledTxt = "";
		serviceUnavailableTxt = "";
		saveSuccessTxt = "";
		saveFailureTxt = "";
		serviceDisabledPhotoTxt = "";
		serviceUnavailablePhotoTxt = "";
		try {
			// If the URL cannot be parsed, the reset defaults stay in place.
			List<NameValuePair> query = URLEncodedUtils.parse(new URI(url),
					"UTF-8");
			for (NameValuePair param : query) {
				try {
					if (param.getName().equals("network")) {
						// network and postToUs are lowercased so the exact comparisons elsewhere
						// match; e.g. network=Weibo becomes "weibo".
						share_network = param.getValue().toLowerCase();
					} else if (param.getName().equals("text")) {
						share_text = param.getValue();
					} else if (param.getName().equals("hashtags")) {
						share_hashtags = param.getValue();
					} else if (param.getName().equals("url")) {
						share_url = param.getValue();
					} else if (param.getName().equals("subject")) {
						share_subject = param.getValue();
					} else if (param.getName().equals("body")) {
						share_body = param.getValue();
					} else if (param.getName().equals("fbFanPageID")) {
						fanPageID = param.getValue();
					} else if (param.getName().equals("postToUs")) {
						postToUs = param.getValue().toLowerCase();
					} else if (param.getName().equals("loadingTxt")) {
						loadingTxt = (param.getValue());
					} else if (param.getName().equals("uploadSuccessTxt")) {
						uploadSuccessTxt = (param.getValue());
					} else if (param.getName().equals("uploadFailureTxt")) {
						uploadFailureTxt = (param.getValue());
					} else if (param.getName().equals("serviceDisabledTxt")) {
						serviceDisabledTxt = (param.getValue());
					} else if (param.getName().equals(
							"serviceUnavailableTxt")) {
						serviceUnavailableTxt = (param.getValue());
					} else if (param.getName().equals("saveSuccessTxt")) {
						saveSuccessTxt = (param.getValue());
					} else if (param.getName().equals("saveFailureTxt")) {
						saveFailureTxt = (param.getValue());
					} else if (param.getName().equals(
							"serviceDisabledPhotoTxt")) {
						serviceDisabledPhotoTxt = (param.getValue());
					} else if (param.getName().equals(
							"serviceUnavailablePhotoTxt")) {
						serviceUnavailablePhotoTxt = (param.getValue());
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reports the final Twitter outcome and clears the login timestamp set by SharePhoto.
	 * TwitterGetAccessTokenTask calls it from onPostExecute on the main thread.
	 */
	final void showPublishResult(boolean bSuccess) {
		if (onSelfieRedirectResponse != null) {
			OnFinish(bSuccess);
		}
		Config.MediaLoginTimeStamp = 0;

	}

	private void showStartPublish() {
		if (onSelfieRedirectResponse != null) {
			OnUploading();
		}
	}

	// Stores whether the selfie is to be posted on Facebook
	public static void setPostOnFacebook(boolean enable) {
		// Needs the static context to be set; SharePhoto assigns it just before calling this.
		SharedPreferences sharedPref = context.getSharedPreferences("pixels",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("facebookpixels", enable);
		editor.commit();
	}

	public static void onPause() {
		Config.LogDebug("SocialMedia", "onpause()");
	}

	public static void onDestroy() {
		Config.LogDebug("SocialMedia", "ondestroy()");
	}

	/**
	 * Weibo
	 */
	public void loginWeibo() {
		// Builds the share API for weibo_appkey on the static context.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, weibo_appkey);
		// Only a true result from registerApp leads to sending the message; false is only logged.
		boolean mNewApp = mWeiboShareAPI.registerApp();

		// When the Weibo app is missing, a download listener with an empty cancel handler is
		// registered.
		if (!mWeiboShareAPI.isWeiboAppInstalled()) {
			mWeiboShareAPI
					.registerWeiboDownloadListener(new IWeiboDownloadListener() {
						@Override
						public void onCancel() {
						}
					});
		}

		if (mNewApp) {
			WeiboSendMultiMessage();
		} else {
			Config.LogDebug("SocialMediaUtil", "loginWeibo Error");
		}

	}

	private void WeiboSendMultiMessage() {

		WeiboMultiMessage weiboMessage = new WeiboMultiMessage(); // 初始化微博的分享消息
		TextObject textObject = new TextObject();
		ImageObject imageObject = new ImageObject();
		// Empty parts still leave their separating spaces; e.g. "Hi", "" and "u" give "Hi  u".
		textObject.text = share_text + " " + share_hashtags + " "+share_url;
		imageObject.setImageObject(image);
		weiboMessage.textObject = textObject;
		weiboMessage.imageObject = imageObject;

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		// 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(request);
	}

	/**
	 * Twitter
	 */
	public void loginTwitter() {
		// Keeps the current Activity's intent before the browser opens for authorization; the cast
		// requires context to be an Activity.
		twitterBackIntent = ((Activity) context).getIntent();
		new TwitterAuthenticateTask(this).execute();
	}

	public void setTwitterVerifier(Context ctx, String verifier) {
		// An empty verifier does nothing, so no uploading event is sent.
		if (!verifier.equals("")) {
			// Replaces the static context with ctx, which the access-token task uses for its cache
			// directory.
			context = ctx;
			new TwitterGetAccessTokenTask(this).execute(verifier);
			// Uploading is signalled as soon as the task starts; the result arrives later through
			// showPublishResult.
			showStartPublish();
		}

	}

	@SuppressLint("NewApi")
	final String saveImageFile(String filename) {
		Config.LogDebug("SocialMedia", "saving image file... "
				+ Environment.getExternalStorageDirectory()
				+ "/PixelPreCache/" + filename);
		// Fixed path under external storage's PixelPreCache folder, so a later call with the same
		// name overwrites the file. The path is returned even if writing fails.
		String result = Environment.getExternalStorageDirectory()
				+ "/PixelPreCache/" + filename;
		Commons._dirChecker(Environment.getExternalStorageDirectory()
				+ "/PixelPreCache/");
		File imagefile = new File(Environment.getExternalStorageDirectory()
				+ "/PixelPreCache/" + filename);
		// Removes any earlier file of this name before writing.
		imagefile.delete();
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(imagefile);
			// The sizes are recorded here and then read by the upload form fields.
			selfie_width = image.getWidth();
			selfie_height = image.getHeight();
			int quality = 100;
			// Above 10,000,000 bytes of pixel data the JPEG quality drops from 100 to 70. E.g. a
			// 2000x1500 ARGB_8888 bitmap holds 12,000,000 bytes and gets 70, while 1000x1000 holds
			// 4,000,000 and stays at 100.
			if (image.getByteCount() / 1E07 > 1.0) {
				quality = 70;
			}
			image.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	private void startSharingtoInstagram(Language language) {
		// The file is written before the install check, so it is saved even when Instagram is
		// absent.
		Uri imgUri = Uri.parse("file://" + saveImageFile("instagram.jpeg"));

		if (Instagram_appInstalledOrNot()) {
			shareInstagram(imgUri);
		} else {
			String unvailable = language.SELFIE_serviceUnavailableTxt;
			if (!serviceUnavailableTxt.equals(""))
				unvailable = serviceUnavailableTxt;

			Toast.makeText(context, unvailable, Toast.LENGTH_LONG).show();

		}
	}

	private void shareInstagram(Uri imgUri) {
		final Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/*");
		share.putExtra(Intent.EXTRA_STREAM, imgUri);
		// Restricts the send intent to the Instagram package.
		share.setPackage("com.instagram.android");
		context.startActivity(share);
	}

	private boolean Instagram_appInstalledOrNot() {
		boolean app_installed = false;
		try {
			PackageManager pm = context.getPackageManager();
			// getApplicationInfo throws NameNotFoundException when the package is not installed,
			// which is the only way this returns false.
			pm.getApplicationInfo("com.instagram.android", 0);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	private void shareViaEmail(Uri imgUri) {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("application/image");
		intent.putExtra(android.content.Intent.EXTRA_STREAM, imgUri);
		context.startActivity(Intent.createChooser(intent, "Send mail..."));
	}

	@SuppressLint("NewApi")
	public void SnapSelfieUpload(int delayMS) {
		// The caller hears of the upload before the delay starts.
		if (onSelfieRedirectResponse != null) {
			OnUploading();
		}

		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				try {
					String filename = "upload.jpeg";
					MultipartUtility multipart = new MultipartUtility(
							Config.pixel_link + "/script/upload", "UTF-8");
					multipart.addFilePart("file",
							new File(saveImageFile(filename)));
					multipart.addFormField("multipart", "1");
					multipart.addFormField("imageWidth", selfie_width + "");
					multipart.addFormField("imageHeight", selfie_height + "");
					multipart.addFormField("hashtags", Config.hashtags);
					// SnapUploadListener turns the server reply into OnFinish and OnRedirect
					// calls.
					multipart.setOnHttpPostListener(new SnapUploadListener(SocialMediaUtil.this));
					multipart.finish();

				} catch (IOException e) {
					e.printStackTrace();
					// The caller was told of the upload, so it hears of its failure too.
					if (onSelfieRedirectResponse != null) {
						OnFinish(false);
					}
				}
			}
		}, delayMS);

	}

	@SuppressLint("NewApi")
	public void SnapFBSelfieUpload(int delayMS) {
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				try {
					String filename = "upload.jpeg";
					// Posts to /ping.php with only the image and its size, without the multipart
					// or Facebook fields; no selfie listener event comes from this path.
					MultipartUtility multipart = new MultipartUtility(
							Config.pixel_link + "/ping.php", "UTF-8");
					multipart.addFilePart("file",
							new File(saveImageFile(filename)));
					multipart.addFormField("imageWidth", selfie_width + "");
					multipart.addFormField("imageHeight", selfie_height + "");

					multipart
							.setOnHttpPostListener(new SnapFBUploadListener(
									SocialMediaUtil.this));
					multipart.finish();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}, delayMS);

	}

	public void saveImagetoGallery(Context context, Language language) {
		// Saves only when write permission is granted and an image exists; either failing
		// condition leads to the failure message.
		if (Commons.checkGrantedPermission(context,
				"android.permission.WRITE_EXTERNAL_STORAGE") && image != null) {
			String saved = language.SELFIE_SAVE_TO_GALLERY;
			if (!saveSuccessTxt.equals(""))
				saved = saveSuccessTxt;

			Toast.makeText(context, saved, Toast.LENGTH_LONG).show();
			String subject = share_subject;
			// share_subject and share_text become the gallery title and description, with null
			// replaced by "".
			if (subject == null)
				subject = "";
			String body = share_text;
			if (body == null)
				body = "";

			MediaStore.Images.Media.insertImage(
					context.getContentResolver(), image, subject, body);
		} else {
			Config.LogDebug("Selfie Problem:",
					"Permission not granted => Commons.write_ext_storage");
			String unable = language.SELFIE_UNABLE_SAVE_TO_GALLLERY;
			// saveFailureTxt replaces the Language text only when it is non-null and non-empty.
			if (saveFailureTxt != null
					&& !saveFailureTxt.equals(""))
				unable = saveFailureTxt;

			Toast.makeText(context, unable, Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Frees the image variable from memory
	 */
	public static void recycleBitmap() {
		if (image != null) {
			if (image != null)
				image.recycle();
			System.gc();
		}

	}

}
