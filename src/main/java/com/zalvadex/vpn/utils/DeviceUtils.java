/*
 * Gathers device and app details into a string map and offers small static helpers for the
 * keyboard, IPv4 checks and boolean text. Instance methods read the window and package manager of
 * the Activity given at construction; getDeviceId also needs PreferencesUtils to be set up,
 * because the ID is created once and stored there. getDeviceInfo stores the version name in the
 * static AppVersionName as a side effect.
 */
package com.zalvadex.vpn.utils;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zalvadex.vpn.MainApplication;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class DeviceUtils {

    private final Activity activity;

    public static String AppVersionName = "";

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);

        View view = activity.getCurrentFocus();

        if (view == null) {
            // Gives the hide call a view to take a window token from when nothing has focus,
            // instead of failing on a null view.
            view = new View(activity);
        }

        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public DeviceUtils(Activity activity) {
        this.activity = activity;
    }

    public static boolean isValidIP(String ip) {
        try {
            if (ip == null || ip.isEmpty()) {
                return false;
            }

            // split drops trailing empty parts, so "1.2.3.4." still gives four parts; the endsWith
            // check below rejects it.
            String[] parts = ip.split("\\.");
            if (parts.length != 4) {
                return false;
            }

            for (String s : parts) {
                // Non-numeric parts throw NumberFormatException, caught below as invalid; parts
                // with leading zeros such as "01" pass.
                int i = Integer.parseInt(s);
                if ((i < 0) || (i > 255)) {
                    return false;
                }
            }
            return !ip.endsWith(".");
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    public static String getValueOfBoolean(boolean state)
    {
        if (state)
            return "true";
        else
            return "false";
    }

    public Map<String, String> getDeviceInfo() {

        Map<String, String> result = new HashMap<>();
        result.put("device_id", getDeviceId());
        result.put("device_name", getDeviceName());
        result.put("display", getDeviceDisplay());
        result.put("os", getDeviceOsVersion());
        result.put("locale", getDeviceLocale());

        // Each of these holds the text "null" when the named string resource is absent.
        result.put("dwci", getStringResourceByName("default_web_client_id"));
        result.put("gak", getStringResourceByName("google_api_key"));
        result.put("gai", getStringResourceByName("google_app_id"));

        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            result.put("version_name", pInfo.versionName);
            result.put("version_code", String.valueOf(pInfo.versionCode));
        } catch (Exception ex) {
            Log.e("ERR-0-1", ex.toString());
            // Fallback values used when the package lookup fails.
            result.put("version_name", "unknown");
            result.put("version_code", "-1");
        }

        // Set on every call, so it stays empty until getDeviceInfo has run once.
        AppVersionName = result.get("version_name");

        result.put("package", activity.getPackageName());

        result.put("build_id", AppConfigs.APP_BUILD_ID);

        return result;
    }

    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker: manufacturer "Abc" with model "Abc X1" and release "13"
        // gives "ABC X1(13)", and model "X1" also gives "ABC X1(13)".
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model.toUpperCase() + "(" + Build.VERSION.RELEASE + ")";
        } else {
            return manufacturer.toUpperCase() + " " + model + "(" + Build.VERSION.RELEASE + ")";
        }
    }

    public String getDeviceId() {
        String key = "UUID";
        String uuid;

        if (!PreferencesUtils.isExistPref(key)) {
            // Created once: 32 upper-case hex digits from a random UUID followed by the current
            // time in milliseconds, stored encoded by PreferencesUtils and read back decoded on
            // later calls.
            uuid = UUID.randomUUID().toString().replaceAll("-", "").toUpperCase() + System.currentTimeMillis();
            PreferencesUtils.setStringSinglePref(key, uuid);
        } else {
            return PreferencesUtils.getStringSinglePrefs(key, "0");
        }
        return uuid;
    }

    public String getDeviceOsVersion() {
        return "Android_" + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
    }

    public String getDeviceLocale() {
        return Locale.getDefault().getLanguage();
    }

    public String getDeviceDisplay() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return Build.DISPLAY + " (" + displayMetrics.widthPixels + "x" + displayMetrics.heightPixels + ")";
    }

    private String getStringResourceByName(String name) {

        String result = "null";

        try {
            String packageName = MainApplication.appContext.getPackageName();
            int resId = MainApplication.appContext.getResources()
                    .getIdentifier(name, "string", packageName);
            result = MainApplication.appContext.getString(resId);
        } catch (Exception ignored) {

        }

        return result;
    }
}
