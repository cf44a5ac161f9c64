/*
 * Wraps one private SharedPreferences file behind static helpers; setPreferenceContext must run
 * before any other call, or the static fields are still null. String values pass through
 * CryptoUtils on the way in and out, int values are stored as is, and the selected server is kept
 * as an encoded JSON string.
 */
package com.zalvadex.vpn.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

public final class PreferencesUtils {

    private final static String APP_DEFAULT_PREFS_NAME = "zalvadex_prefs_v1";

    private static SharedPreferences mainPreference;
    private static SharedPreferences.Editor mainPreferenceEditor;

    public static void setPreferenceContext(Context context) {
        mainPreference = context.getSharedPreferences(APP_DEFAULT_PREFS_NAME, Context.MODE_PRIVATE);
        // One editor is kept and reused by every setter; each setter applies its change
        // asynchronously.
        mainPreferenceEditor = mainPreference.edit();
    }

    public static void setStringSinglePref(String key, String value) {
        mainPreferenceEditor.putString(key, CryptoUtils.EncryptThis(value));
        mainPreferenceEditor.apply();
    }

    public static String getStringSinglePrefs(String key, String defValue) {
        // The default is decoded too; a plain default such as "{}" is not valid hex, so
        // DecryptThis returns it unchanged.
        return CryptoUtils.DecryptThis(mainPreference.getString(key, defValue));
    }

    public static void setIntPref(String key, int value) {
        mainPreferenceEditor.putInt(key, value);
        mainPreferenceEditor.apply();
    }

    public static int getIntPrefs(String key, int defValue) {
        return mainPreference.getInt(key, defValue);
    }

    public static void removeSinglePref(String key) {
        mainPreferenceEditor.remove(key).apply();
    }

    public static boolean isExistPref(String key) {
        return mainPreference.contains(key);
    }

    public static void saveServer(JSONObject server_details)
    {
        PreferencesUtils.setStringSinglePref("selected_server", server_details.toString());
    }

    public static JSONObject getSavedServer()
    {
        try {
            return new JSONObject(PreferencesUtils.getStringSinglePrefs("selected_server", "{}"));
        }
        catch (Exception err)
        {
            // Stored text that does not parse yields an empty object, the same result as when
            // nothing was saved.
            return new JSONObject();
        }
    }
}
