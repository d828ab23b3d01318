/*
 * Fetches XML over HTTP, substitutes ad-ID macros, and parses the result with a Persister into the
 * class a subclass supplies. updateByURL reads the whole response, passes it through
 * adIDReplacementMacro, stores the result in the static adjxmlFile and hands it to
 * updateByInputStream, which pairs the string with the parsed object. Both update methods
 * synchronize on the handler instance, but adjxmlFile is static and shared by every subclass, so
 * getAdjxmlfile returns whatever any handler loaded last. Hash helpers and a MAC lookup support
 * the macros and callers.
 */
package com.elmefen;

import android.content.Context;
import android.util.Log;

import com.elmefen.simpleframework.xml.Serializer;
import com.elmefen.simpleframework.xml.convert.ConvertException;
import com.elmefen.simpleframework.xml.core.PersistenceException;
import com.elmefen.simpleframework.xml.core.Persister;
import com.elmefen.simpleframework.xml.stream.NodeException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.text.ParseException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

abstract class SimpleBasedHandler {

	/**
	 * Holds the macro-substituted XML from the latest updateByURL.
	 */
	static String adjxmlFile = "";
	
	public abstract Object update()	throws ParameterNeededException;

	protected final synchronized AdRootAndAdjxml updateByURL(Class clazz,
															 Context _context, String URL) throws ConvertException,
			PersistenceException, NodeException, IOException,
			ClassNotFoundException, IllegalAccessException,
			InstantiationException, NoSuchMethodException,
			InvocationTargetException, ParseException,
			ParserConfigurationException, SAXException, XmlPullParserException {
		HttpURLConnection connection = null;
		try {
			connection = Commons.getConnection(_context, URL);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			String str = "";
			while (true) {
				String line = reader.readLine();
				if (line == null)
					break;
				// readLine strips line terminators and nothing is added back, so a multi-line
				// document is joined into one line.
				str += line;
			}

			adjxmlFile = adIDReplacementMacro(_context, str);


			return updateByInputStream(clazz, _context, adjxmlFile);
		} catch (Exception e) {
			Config.LogDebug("SimpleBasedHandler", "XML Empty or Format not Correct: "+e);
			// The exception is logged and rethrown; finally still disconnects.
			throw e;
		} finally {
			if (connection != null) connection.disconnect();
			Config.LogDebug("SimpleBasedHandler", "Connection Disconnected");
		}
	}

	/**
	 * Returns the lowercase hex MD5 of the string's default-charset bytes. If the digest fails,
	 * the input comes back unchanged.
	 */
	final String md5Hash(String str) {
	    try
	    {
	        MessageDigest md = MessageDigest.getInstance("MD5");
	        md.update(str.getBytes());
	        StringBuffer stringBuf = new StringBuffer();
	        for (byte b : md.digest()) {
	        	 stringBuf.append(String.format("%02x", b & 0xff));
	        }
	        str= stringBuf.toString();
	    }
	    catch (Exception e)
	    {
	        return str;
	    }
	    return str;
	}

	final String sha1Hash(String str) {
		StringBuffer stringBuf = new StringBuffer();
	    try
	    {
	        MessageDigest md = MessageDigest.getInstance("SHA1");
	        byte[] digestByte = md.digest(str.getBytes());
	        for(int i = 0 ; i < digestByte.length ; i++) {
	            // Adding 0x100 and dropping the first character pads to two digits: byte 0x0a
	            // becomes 266, then "10a", then "0a".
	            stringBuf.append(Integer.toString((digestByte[i] & 0xff) + 0x100, 16).substring(1));
	        }
	        str= stringBuf.toString();
	    }
	    catch (Exception e)
	    {
	        return str;
	    }
	    return str;
	}

	protected String adIDReplacementMacro(Context _context, String xmlString){
		String adid = new CommonXMLHandler().getADID(_context);
		String emptyAD = "00000000000000000000000000000000";
		// optOut is true only when the fetched ID equals the fixed emptyAD string.
		boolean optOut = adid.equals(emptyAD);
		Log.d("macro", "opt out: "+optOut);
		// Seconds since the epoch, not milliseconds.
		final long ts_client = System.currentTimeMillis() / 1000;
		// Double-brace initialization creates an anonymous HashMap subclass that captures adid and
		// ts_client.
		Map<String, String> varMap  = new HashMap<String, String>(){{
			put("25AID", adid); //AAID
			put("25AID_SHA1", sha1Hash(adid)); //SHA1 hash of AAID
			put("25AID_MD5", md5Hash(adid)); //MD5 hash of AAID
			put("25TS_CLIENT", ts_client + ""); //the current time on the client in UTC
			put("25OPT_OUT", optOut + "");
		}};


		// The lazy group captures the shortest text between a '%' and the next "%25". For example,
		// "a%25AID%25b" yields the group "25AID", and the whole match is replaced by the map
		// value.
		final String patternStr = "%(.+?)%25";
		StringBuffer result=new StringBuffer();
		try {
			Pattern pattern = Pattern.compile(patternStr);
			Matcher matcher = pattern.matcher(xmlString);

			while (matcher.find()) {
				Log.d("macro", "found: "+matcher.group(1));
				String value = varMap.get(matcher.group(1));
				// A name with no entry gets no appendReplacement, so the following
				// appendReplacement or appendTail copies the original text back unchanged.
				if(null != value){
					matcher.appendReplacement(result, value);
				}
			}
			matcher.appendTail(result);

		} catch (Exception e) {
			// On an exception, only the text built so far is returned, without the tail.
			return result.toString();
		}
		return result.toString();
	}

	protected static String getAdjxmlfile(){
		return adjxmlFile;
	}

	protected final synchronized AdRootAndAdjxml updateByInputStream(Class clazz,
			Context _context, String input) throws ConvertException,
			PersistenceException, NodeException, IOException,
			ClassNotFoundException, IllegalAccessException,
			InstantiationException, NoSuchMethodException,
			InvocationTargetException, ParseException,
			ParserConfigurationException, SAXException, XmlPullParserException {
		Serializer serial = new Persister();
		// The final false makes the parse non-strict, so XML elements or attributes with no
		// matching member in clazz are ignored instead of failing.
		return new AdRootAndAdjxml(input, serial.read(clazz, input, false));
    }

	/**
	 * A null interfaceName accepts every interface, and names are compared ignoring case. The
	 * result is "" when nothing matches, and "getMACAddressError" if enumeration throws.
	 */
	public static String getMACAddress(String interfaceName) {
		String address;
		try {
			address = "";
			// every matching interface overwrites the result, so the last one wins
			for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (interfaceName != null) {
					if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
				}
				byte[] mac = intf.getHardwareAddress();
				// A matching interface without a hardware address is skipped.
				if (mac==null) continue;
				StringBuilder buf = new StringBuilder();
				for (int idx=0; idx<mac.length; idx++)
					buf.append(String.format("%02X:", mac[idx]));
				if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
				address = buf.toString().toLowerCase();
			}
		} catch (Exception ex) {
			address = "getMACAddressError";
		}

		return address;
	}
	/**
	 * An inner class, so each instance needs an enclosing handler.
	 */
	protected class ParameterNeededException extends Exception {
	}
}
