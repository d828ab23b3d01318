/*
 * Wraps HttpURLConnection for the app's service calls: getToken builds on httpGet, and both
 * httpGet and httpPost go through open, which sets the timeouts, and then readBody, which reads
 * the whole reply as UTF-8 text and disconnects. Every exception ends in a null return instead of
 * propagating. That includes a malformed URL, a timeout, or an error status that makes
 * getInputStream throw, so callers must treat null as failure. isNetworkAvailable stands apart and
 * only asks the ConnectivityManager.
 */
package com.zalrolia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's HTTP calls: one POST and one GET. Each returns the response body, or null on any
 * failure.
 */
public class HttpHelper {

    /**
     * Asks the service at the given base URL for a session token, which the caller puts inside
     * its encrypted query.
     */
    public static String getToken(String url) {
        String token = httpGet(url, "s=minibus&action=token");
        // Trimming drops surrounding whitespace, such as a trailing newline in the reply, before
        // the token is used as a query value; a failed GET stays null.
        return token == null ? null : token.trim();
    }

    public static String httpPost(String url, String body) {
        try {
            HttpURLConnection connection = open(url);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The try-with-resources closes the request stream before readBody asks for the reply.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            return readBody(connection);
        } catch (Exception e) {
            return null;
        }
    }

    public static String httpGet(String url, String query) {
        try {
            // The query is joined with "?" exactly as given, so it must already be URL-encoded.
            return readBody(open(url + "?" + query));
        } catch (Exception e) {
            return null;
        }
    }

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 15 seconds to connect, then up to 30 seconds of waiting on each read.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        return connection;
    }

    private static String readBody(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read reports no more bytes.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null info and so false.
        return info != null && info.isConnected();
    }
}
