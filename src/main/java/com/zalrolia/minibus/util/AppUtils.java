/*
 * Holds two static helpers. One loads a public key from an app asset and returns the given text
 * encrypted and Base64-encoded. The other picks a day or night theme style from a stored
 * preference, falling back to the clock.
 */
package com.zalrolia.minibus.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrolia.minibus.R;
import com.zalrolia.util.Base64Codec;
import com.zalrolia.util.RsaCipher;

import java.io.InputStream;
import java.util.Calendar;

public class AppUtils {
    public static String encryptWithPublicKey(Context context, String clearText) {
        RsaCipher rsa = new RsaCipher();

        // Stays null if opening the asset, loading the key or encrypting throws; the exception is
        // only printed.
        String base64EncodedEncryptedData = null;
        try {
            InputStream is = context.getAssets().open("minibus_publicKey.der");
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();

            rsa.loadPublicKey(buffer);

            // getBytes with no argument uses the platform default charset.
            byte[] encryptedData = rsa.encrypt(clearText.getBytes());
            base64EncodedEncryptedData = Base64Codec.encode(encryptedData);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return base64EncodedEncryptedData;
    }

    public static int getThemeResource(Context context) {
        SharedPreferences prefs
                = context.getSharedPreferences("MBPrefsFile", Context.MODE_PRIVATE );

        int theme = R.style.Theme_MyTheme;
        // Any stored value other than day or night, including the auto default used when nothing
        // is stored, falls through to the clock check.
        String mode = prefs.getString("theme", "auto");

        if(mode.equals("day")) {
            theme = R.style.Theme_MyTheme;
        } else if(mode.equals("night")) {
            theme = R.style.Theme_MyTheme_Night;
        } else {
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            // Night covers 18:00 through 05:59. For example, hour 17 keeps the day theme, while
            // hour 18 or hour 5 picks night.
            if (hour < 6 || hour > 17)
                theme = R.style.Theme_MyTheme_Night;
        }

        return theme;
    }
}
