/*
 * Bridges to a native library, loaded once when the class initialises, and adds hex and AES
 * helpers. getDom asks the native code for a value chosen by an index kept in preferences, and
 * setDomIndex moves that index forward in a cycle of four. decrypt takes its AES key, IV and
 * Base64 ciphertext from native calls and decrypts with AES/CBC/PKCS5 padding.
 */
package com.zalvadex.vpn.utils;

import android.content.Context;
import android.util.Base64;

import com.zalvadex.vpn.MainApplication;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Bcomponent {

    public static native String clib1(int index, Context context, String word);
    public static native String clib2(int index, Context context, String word);
    public static native String clib3(int index, Context context, String word);
    public static native String clib4(Context context);
    public static native String clib5(int index, Context context, int next_index);

    static {
        // Runs on first use of the class; if the library cannot be loaded it throws, and none of
        // the native methods above can be called.
        System.loadLibrary("clib");
    }

    public static String getDom() {
        // Passes the same stored index twice, once as index and once as next_index.
        return clib5(getDomIndex(), MainApplication.appContext, getDomIndex());
    }

    private static int getDomIndex() {
        return PreferencesUtils.getIntPrefs("getDom_index", 0);
    }

    public static void setDomIndex() {
        int index = PreferencesUtils.getIntPrefs("getDom_index", 0);
        index += 1;
        // Wraps after 3, so the stored index cycles 0, 1, 2, 3, 0; for example 3 becomes 4 and is
        // reset to 0.
        if (index > 3) {
            index = 0;
        }
        PreferencesUtils.setIntPref("getDom_index", index);
    }


    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        // Two hex digits per byte, so the initial capacity is exact.
        StringBuffer buffer = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            appendHex(buffer, bytes[i]);
        }
        return buffer.toString();
    }
    private static final String HEX = "0123456789ABCDEF";
    static char[] HEX_CHARS = "0123456789abcdef".toCharArray();
    private static void appendHex(StringBuffer sb, byte b) {
        // Masking with 0x0f after the shift drops the sign extension of negative bytes: b = -1
        // (0xFF) shifts to -1, masks to 15, and appends "FF"; digits are upper case.
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }

    public static String decrypt(String message) throws Exception {
        // Null or empty input fails at once, before any native call is made.
        if (message == null || message.length() == 0) {
            throw new Exception("Empty string");
        }

        // Key bytes come from the native string in the platform default charset, so their count
        // must be a valid AES key size or cipher.init throws.
        SecretKeySpec key = new SecretKeySpec(Bcomponent.clib2(0, MainApplication.appContext,
                        Bcomponent.clib4(MainApplication.appContext)).getBytes(),
                "AES");
        // The IV and the ciphertext below are both derived from the message by native calls, so
        // the message carries all per-call input.
        IvParameterSpec iv =
                new IvParameterSpec(Bcomponent.clib1(0,
                                MainApplication.appContext, message).getBytes());
        String str = Bcomponent.clib3(1, MainApplication.appContext, message);

        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            byte[] decryptVal = cipher.doFinal(Base64.decode(str, Base64.DEFAULT));
            return new String(decryptVal);

        } catch (Exception e) {
            // Every failure in the cipher step, such as a wrong key or IV length or bad padding,
            // is rethrown with a "[decrypt]" prefix and the original message text.
            throw new Exception("[decrypt] " + e.getMessage());
        }
    }

    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        // Length 0 or 1 gives null; an odd length above 1 drops the last digit, e.g. "0aF" yields
        // the single byte 0x0a.
        if (hex.length() < 2) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        int i = 0;
        int k = bytes.length;
        int j = 0;
        while (i < k) {
            // parseInt accepts both digit cases; "FF" parses to 255, which the byte cast turns
            // into -1.
            bytes[i] =
                    ((byte) Integer.parseInt(hex.substring(j, j + 2),
                            16));
            j += 2;
            i += 1;
        }
        return bytes;
    }

    private static String padString(String text) {
        int j = 16 - text.length() % 16;
        int i = 0;
        while (i < j) {
            text = text + '\000';
            i += 1;
        }
        return text;
    }

    public static String hexToString(String hex) {
        StringBuilder builder = new StringBuilder();
        int i = 0;
        // Each pair of digits becomes one char in the 0-255 range; an odd-length input throws
        // StringIndexOutOfBoundsException at the last substring.
        while (i < hex.length()) {
            String str = hex.substring(i, i + 2);
            builder.append((char) Integer.parseInt(str, 16));
            i += 2;
        }
        return builder.toString();
    }
}
