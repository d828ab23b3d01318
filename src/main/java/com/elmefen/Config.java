/*
 * Holds SDK-wide constants and the debug log. LogDebug always writes to logcat and, while DEBUG is
 * true, also appends a "[HH:mm:ss@TAG] msg" line to the synchronized debugList. initDebug starts a
 * thread that keeps rendering the newest entries of that list into a TextView through a Handler
 * until DEBUG turns false.
 */
package com.elmefen;

import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Global variables */
public class Config {
	
	public static final boolean AUTOMATION_TEST_DEBUG_MODE = false;
    public static final String mainVERSION = "3.4";
    public static final String subVERSION = "1.0";
    public static final String VERSION() {
    	return mainVERSION + ("." + subVERSION);
    }
    
    public static boolean DEBUG = true;
    public static String debugText = "";
    public static int MediaLoginTimeStamp = 0;
    public static List debugList = Collections.synchronizedList(new ArrayList());
    public static final int debugPoolSize = 30;
    
    /**
     * In milliseconds; used for both connect and read timeouts.
     */
    final static int CONNECTION_TIME_OUT = 10000;
    
    final static String URL_PRECACHE = "http://adserver.example/precache.php";

    final static String URL_ADJXML = "http://adserver.example/adjxml.php";

    /** URL for the selfie server. */
    public static final String snap_selfie_url = "http://photos.example/api/snap/1/";
    
    /** URL for the Facebook selfie server. */
    public static final String snap_fb_selfie_url = "http://photos.example/api/fb/1/";
    
    static final void initDebug(final TextView ADTV, final EditText EDTV, final Handler H){
    	DEBUG = true;
    	EDTV.setInputType(EDTV.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    	(new Thread(new Runnable(){

			@Override
			public void run() {
				String previousString = "";
				String output = "";
				int previousLength = debugList.size();
				while(DEBUG){
						try {
							
							// Window start is size minus 29, floored at 0: with 50 entries it
							// shows indices 21 to 49, so at most 29 lines appear.
							previousLength = (debugList.size() - (debugPoolSize-1)) <= 0? 0 : (debugList.size() - (debugPoolSize-1));
							output = "";
							for(int i = previousLength; i < debugList.size(); i++){
								output += debugList.get(i) + "\n";
								if((i - (debugList.size() - (debugPoolSize-1))) >= (debugPoolSize-1) || (i == debugList.size()-1 && previousLength == 0))
									break;
							}
							// The view is only touched when the text changed; the Handler runs
							// setText on its own thread, and the view scrolls to the bottom once
							// the lines exceed what its height fits.
							if(!output.equals(previousString)){
								previousString = output;
								debugText = output;
								H.post(new Runnable(){
									
									@Override
									public void run() {
										ADTV.setText((String)debugText);
										if(ADTV.getLineCount() > ADTV.getHeight()/ADTV.getLineHeight()){
											ADTV.setScrollY(ADTV.getBottom());
										}
										
									}});
							}
							// Stops the thread when any shown line contains "shutdown", but only
							// while the list holds 29 or fewer entries.
							if(previousLength == 0 && output.contains("shutdown")){
								DEBUG = false;
								return;
							}
					} catch (Exception e) {
						
					}
				}
			}}
    			)).start();
    }
    
    public static final void LogDebug(final String TAG, final String msg){
    	try {
	    	Log.d(TAG, msg);
	    			if (Config.DEBUG){
	    				SimpleDateFormat cal = new SimpleDateFormat("HH:mm:ss");
	    				Date NowTime = new Date();
						debugList.add("["+cal.format(NowTime)+"@"+TAG+"] "+msg);
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

}
