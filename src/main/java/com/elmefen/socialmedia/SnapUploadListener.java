/*
 * Passes the server's reply to a plain selfie upload on to the owning SocialMediaUtil's selfie
 * listener, so the upload's outcome reaches whoever started it.
 */
package com.elmefen.socialmedia;

import com.elmefen.Config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects JSON with "return" and, on success, "redirect". OnFinish(true) comes before OnRedirect,
 * which a success without "redirect" skips. A reply that isn't JSON finishes with OnFinish(false).
 */
class SnapUploadListener implements MultipartUtility.OnHttpPostListener{
	final SocialMediaUtil util;
	
	SnapUploadListener(SocialMediaUtil util)
	{
		this.util = util;
	}
	
	public void onFinish(String response) {
		Config.LogDebug("HTTP Post Response: ", response);
		try {
			JSONObject json = new JSONObject(response);
			
			String return_value = json.getString("return");
			if(return_value.equals("success")){
				String redirect = json.optString("redirect");
				// OnFinish on the util calls the listener without a null check, so each report
				// here is guarded by this test.
				if(this.util.onSelfieRedirectResponse != null){
					this.util.OnFinish(true);
				}
				
				// optString gives "" for a missing key, so the empty check is what skips the
				// redirect.
				if(redirect!=null && !redirect.equals("")) {
					if(this.util.onSelfieRedirectResponse != null)
					{
						this.util.OnRedirect(redirect);
					}
				}
				
			}
			else {
				
				// Any "return" value other than "success", e.g. "error", reports failure.
				if(this.util.onSelfieRedirectResponse !=null)
				{
					this.util.OnFinish(false);	
				}
				
				
			}
		} catch (JSONException e) {
			// A reply with no "return" key also ends here, because getString throws JSONException.
			e.printStackTrace();
			if(this.util.onSelfieRedirectResponse !=null)
			{
				this.util.OnFinish(false);
			}
		} 
		
		
	}
	
	public void onFail(Exception ex) {
		// Transport errors from MultipartUtility report failure just like a bad reply.
		if(this.util.onSelfieRedirectResponse !=null)
		{
			this.util.OnFinish(false);
		}
	}

}
