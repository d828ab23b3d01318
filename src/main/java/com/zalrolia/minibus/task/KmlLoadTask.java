package com.zalrolia.minibus.task;

import android.os.AsyncTask;
import android.util.Log;

import com.zalrolia.minibus.kml.KmlDocument;
import com.zalrolia.minibus.kml.KmlHandler;
import com.zalrolia.minibus.util.KmlZipReader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Load KML asynchronously.
 * Override {@link #onPostExecute(KmlDocument) onPostExecute} to handle loaded data.
 * 
 */
public abstract class KmlLoadTask extends AsyncTask<String, Integer, KmlDocument> {

	/**
	 * Runs on the background thread; the result goes to onPostExecute, which subclasses override.
	 */
	@Override
	protected KmlDocument doInBackground(String... params) {
		return fetchKml(params);
	}
	
	/**
	 * Fetch KML data from web.
	 * 
	 * @param params Url to fetch data from
	 * @return Fetched KML data
	 */
	protected KmlDocument fetchKml(String... params) {
		KmlDocument result = null;
		
		// Read web.
		HttpURLConnection connection = null;
		InputStream input = null;
		try {
			URL url = new URL(params[0]);
			connection = (HttpURLConnection) url.openConnection();
			// Both connecting and each read are bounded, so a stalled download cannot block this task.
			connection.setConnectTimeout(15000); // 15 seconds
			connection.setReadTimeout(15000);
			connection.setRequestMethod("GET");
			input = connection.getInputStream();
			KmlZipReader reader = new KmlZipReader(input);
			
			// SAX
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// KmlHandler matches local names, which only a namespace-aware parser reports
			factory.setNamespaceAware(true);
			SAXParser sax = factory.newSAXParser();
			XMLReader xmlReader = sax.getXMLReader();
			// Do not resolve external entities; parsers without these features keep going
			try {
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignore) {}
			KmlHandler handler = new KmlHandler();
			xmlReader.setContentHandler(handler);
			
			// openKmlStream may return null, in which case the result stays null.
			InputStream kmlInput = reader.openKmlStream();
			if (kmlInput != null) {
				xmlReader.parse(new InputSource(kmlInput));
				result = handler.getDocument();
				kmlInput.close();
			}
			
		} catch (Exception e) {
			Log.e("SAX", "error with kml", e);
		} finally {
			// Closed in finally so the stream and connection are released on both success and
			// failure.
			try { if (input != null) input.close(); } catch (IOException ignore) {}
			if (connection != null)
				connection.disconnect();
		}
		
		return result;
	}
	
}
