/*
 * Runs the first Twitter OAuth step: fetches a request token off the main thread, then opens its
 * authentication URL through the Activity held in SocialMediaUtil's static context.
 */
package com.elmefen.socialmedia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import twitter4j.auth.RequestToken;

class TwitterAuthenticateTask extends AsyncTask<String, String, RequestToken> {
	final SocialMediaUtil util;

	TwitterAuthenticateTask(SocialMediaUtil socialMediaUtil) {
		this.util = socialMediaUtil;
	}

	protected void onPostExecute(RequestToken requestToken) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri
				.parse(requestToken.getAuthenticationURL()));
		((Activity) SocialMediaUtil.context).startActivity(intent);
	}

	protected RequestToken doInBackground(String... params) {
		// A blocking network request, which is why it runs in doInBackground.
		return TwitterUtil.getInstance().getRequestToken();
	}
}
