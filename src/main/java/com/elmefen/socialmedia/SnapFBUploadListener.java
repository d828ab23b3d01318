/*
 * Handles replies to the Facebook fan-page uploads; it only logs the server response, ignores
 * failures and never notifies the selfie listener.
 */
package com.elmefen.socialmedia;

import com.elmefen.Config;

class SnapFBUploadListener implements MultipartUtility.OnHttpPostListener {
	final SocialMediaUtil util;
	
	SnapFBUploadListener(SocialMediaUtil util)
	{
		this.util = util;
	}
	
	public void onFinish(String response) {
		Config.LogDebug("HTTP Post Response", response);
		
	}
	
	public void onFail(Exception ex) {
	}
}
