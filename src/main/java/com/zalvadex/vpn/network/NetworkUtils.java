/*
 * Helpers for the app's network side: a connectivity check, error reporting through a dialog or a
 * toast (each also logged), and a background lookup of the user's country and IP. setUserCountry
 * fetches JSON from AppConfigs.IP_INFO_API_URL on a new thread and reads it with readBody. It then
 * writes the shared static fields AppConfigs.USER_COUNTRY and AppConfigs.USER_IP, and reports
 * success or failure to the listener on the activity's UI thread.
 */
package com.zalvadex.vpn.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.zalvadex.vpn.utils.AppConfigs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public final class NetworkUtils {

    public interface UserCountryListener {
        void onUserCountryResult(boolean is_done);
    }

    /**
     * True only when an active network exists and reports itself connected; a missing
     * ConnectivityManager counts as offline.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Only title and details are logged, while the dialog shows title and message; without a retry
     * Runnable there is no button, so cancelable decides whether the user can close it.
     */
    public static void showNetworkError(Activity activity, String title, String message, String details, boolean cancelable, Runnable retry) {
        Log.e("NETWORK_ERROR", title + ": " + details);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable);
        if (retry != null) {
            builder.setPositiveButton("Retry", (dialog, which) -> retry.run());
        }
        builder.create().show();
    }

    public static void showToastError(Activity activity, String message, String details) {
        Log.e("TOAST_ERROR", message + ": " + details);
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public static void setUserCountry(Activity activity, UserCountryListener listener) {
        // The request blocks, so it runs on a new thread; connect and read each time out after
        // 10000 ms.
        new Thread(() -> {
            boolean done;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(AppConfigs.IP_INFO_API_URL).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                JSONObject info = new JSONObject(readBody(connection.getInputStream()));
                connection.disconnect();
                // A missing key throws into the catch; if only "query" is missing, USER_COUNTRY
                // has already been overwritten while the listener still gets false.
                AppConfigs.USER_COUNTRY = info.getString("countryCode");
                AppConfigs.USER_IP = info.getString("query");
                done = true;
            } catch (Exception e) {
                Log.e("USER_COUNTRY", e.toString());
                done = false;
            }
            // The lambda needs an effectively final copy of done; each call posts exactly one
            // result to the UI thread.
            final boolean is_done = done;
            activity.runOnUiThread(() -> listener.onUserCountryResult(is_done));
        }).start();
    }

    /**
     * Decoding happens once after all 8 KB chunks are collected, so a UTF-8 character split across
     * two reads still decodes correctly; try-with-resources closes the stream even when a read
     * throws.
     */
    static String readBody(InputStream stream) throws Exception {
        try (InputStream in = stream) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
