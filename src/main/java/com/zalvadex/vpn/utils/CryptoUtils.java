/*
 * Reversible string encoding used for stored preferences: EncryptThis wraps text in Base64 and
 * then hex, and DecryptThis undoes both. Both steps are keyless encodings, and each method returns
 * its input unchanged when a step throws.
 */
package com.zalvadex.vpn.utils;

import android.util.Base64;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

public class CryptoUtils {

    public static String EncryptThis(String s) {

        String encoded;

        try {
            // Base64.DEFAULT adds line breaks to longer output.
            encoded = stringToHex(Base64.encodeToString(s.getBytes(),Base64.DEFAULT));
        }
        catch (Exception err)
        {
            // On failure, e.g. a null input, the raw value is returned instead of throwing.
            encoded = s;
        }

        return encoded;
    }

    public static String DecryptThis(String s) {

        String decrypted;

        try {

            byte[] data = Base64.decode(hexToString(s), Base64.DEFAULT);

            decrypted = new String(data);
        }
        catch (Exception err)
        {
            // Input that is not valid hex, such as "{}", makes parseInt throw, so the text comes
            // back as is; PreferencesUtils relies on this for its plain defaults.
            decrypted = s;
        }

        return decrypted;
    }

    public static String Base64Decode(String s) {

        String decrypted;

        try {

            byte[] data = Base64.decode(s,Base64.DEFAULT);

            decrypted = new String(data);
        }
        catch (Exception err)
        {
            decrypted = s;
        }

        return decrypted;
    }

    public static String stringToHex(String str) {
        // BigInteger with signum 1 reads the bytes as one positive number, and %040x pads the
        // result to at least 40 hex digits with leading zeros, so short inputs gain leading "00"
        // pairs.
        return String.format("%040x", new BigInteger(1, str.getBytes(StandardCharsets.UTF_8)));
    }

    public static String hexToString(String hexStr) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hexStr.length(); i += 2) {
            String str = hexStr.substring(i, i + 2);
            sb.append((char)Integer.parseInt(str, 16));
        }
        return sb.toString();
    }
}
