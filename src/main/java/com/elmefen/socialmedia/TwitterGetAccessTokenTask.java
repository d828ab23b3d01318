/*
 * Completes Twitter sharing once a verifier arrives. In the background it trades the request token
 * and verifier for an access token, then posts SocialMediaUtil's static share text and image as
 * one status. The Boolean outcome returns on the main thread to showPublishResult, which notifies
 * the selfie listener and clears the login timestamp.
 */
package com.elmefen.socialmedia;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

class TwitterGetAccessTokenTask extends AsyncTask<String, String, Boolean> {
	final SocialMediaUtil util;

	TwitterGetAccessTokenTask(SocialMediaUtil socialMediaUtil) {
		this.util = socialMediaUtil;
	}

	protected void onPostExecute(Boolean bSuccess) {
		if (bSuccess.booleanValue()) {
			this.util.showPublishResult(true);
		} else {
			this.util.showPublishResult(false);
		}
	}

	protected Boolean doInBackground(String... params) {
		Twitter twitter = TwitterUtil.getInstance().getTwitter();
		RequestToken requestToken = TwitterUtil.getInstance().getRequestToken();
		Boolean result = false;
		// A blank verifier such as "  " skips the exchange and reports false.
		if (isNotNullNotEmptyNotWhiteSpace(params[0]))
			try {
				AccessToken accessToken = twitter.getOAuthAccessToken(
						requestToken, params[0]);
				twitter.setOAuthAccessToken(accessToken);
				// The text joins three static share strings with spaces; e.g. "Hi", "#tag" and ""
				// give "Hi #tag ".
				StatusUpdate status = new StatusUpdate(
						SocialMediaUtil.share_text + " "
								+ SocialMediaUtil.share_hashtags + " "
								+ SocialMediaUtil.share_url);
				status.setMedia(bitmap2file(SocialMediaUtil.image));
				twitter.updateStatus(status);
				// Set only after updateStatus returns; any TwitterException leaves false.
				result = true;
			} catch (TwitterException e) {
			}
		return result;
	}

	@SuppressLint("NewApi")
	public boolean isNotNullNotEmptyNotWhiteSpace(String str) {
		return (str != null) && (!str.isEmpty()) && (!str.trim().isEmpty());
	}

	public File bitmap2file(Bitmap bmp) {
		// Writes the bitmap as a quality-80 JPEG into one fixed cache file, overwriting it on each
		// call. The file is returned even if writing failed.
		File tmpFile = new File(SocialMediaUtil.context.getCacheDir(),
				"TwitterTempFile");
		try {
			tmpFile.createNewFile();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			byte[] bitmapdata = bos.toByteArray();
			try (FileOutputStream out = new FileOutputStream(tmpFile)) {
				out.write(bitmapdata);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return tmpFile;
	}
}
