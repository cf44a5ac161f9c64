/*
 * Runs startup configuration. It fetches app data from the server, or falls back to a recent saved
 * copy, then spreads the result into AppConfigs and the ad, banner, update, blocked-app, server
 * and dialog helpers. The listener fires only after the country check passes and AdMob setup
 * reports done. setConstructors must run first, because ApiMethods copies its device-info map for
 * every request. Network and parse failures show a retry dialog that calls getAppData again.
 */
package com.zalvadex.vpn.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.zalvadex.vpn.ads.AdsServicesWrapper;
import com.zalvadex.vpn.ads.BannerServicesWrapper;
import com.zalvadex.vpn.ads.admob.AdmobWrapper;
import com.zalvadex.vpn.ads.custom.CustomDialog;
import com.zalvadex.vpn.dialogs.UpdateDialog;
import com.zalvadex.vpn.network.NetworkUtils;
import com.zalvadex.vpn.utils.AppConfigs;
import com.zalvadex.vpn.utils.BlockedAppsUtils;
import com.zalvadex.vpn.utils.BlockedCountriesUtils;
import com.zalvadex.vpn.utils.PreferencesUtils;
import com.zalvadex.vpn.utils.ServersUtils;

import org.json.JSONObject;

public final class ApiJobHandler {

    /**
     * Must be called before any request method. Without it, ApiMethods copies a null map, and the
     * HashMap copy constructor throws a NullPointerException.
     */
    public static void setConstructors(Activity activity) {
        ApiMethods.initialize(activity);
    }

    /**
     * When offline, this shows an error whose retry action repeats the whole call. The request is
     * only made once connectivity is present.
     */
    public static void getAppData(Activity activity, Context context, APIJobListener apiJobListener) {
        if (!NetworkUtils.isNetworkConnected(activity)) {
            NetworkUtils.showNetworkError(activity, "Network Error", "No internet connection , please check your connection and retry.",
                    "NETWORK_ERROR", false, () -> getAppData(activity, context, apiJobListener));
        } else {
            ApiMethods.getAppData(activity, httpResponseWrapper -> {
                if (!httpResponseWrapper.isAPIResponseSuccess()) {
                    // A failed request falls back to the saved copy only if it is younger than
                    // SAVE_DATA_LIFE_TIME. Otherwise the user gets a retry dialog and a
                    // Network_Exception event is sent.
                    if (isSaveDataOk()) {
                        getAppDataFromSave(activity, context, apiJobListener);
                    } else {
                        NetworkUtils.showNetworkError(activity, "Server Error", "Application can`t connect to server, please retry.",
                                httpResponseWrapper.getHTTPResponse(), false, () -> getAppData(activity, context, apiJobListener));
                        setEvent(activity, "Network_Exception", httpResponseWrapper.getHTTPResponse());
                    }
                } else {
                    try {
                        parse_app_data(activity, context, httpResponseWrapper.getJSONResponse(), apiJobListener);
                    } catch (Exception ex) {
                        setEvent(activity, "Network_Exception",ex.toString());
                        NetworkUtils.showNetworkError(activity, "Invalid Server Response", "Application can`t validate server responses, retry later.",
                                ex.toString(), false, () -> getAppData(activity, context, apiJobListener));
                    }
                }
            });
        }
    }

    /**
     * With nothing saved, the default "{}" has no "status" key, so getString throws and the retry
     * dialog appears. A saved "device_blocked" response shows the block message again.
     */
    public static void getAppDataFromSave(Activity activity, Context context, APIJobListener apiJobListener) {
        try {
            parse_app_data(activity, context, new JSONObject(PreferencesUtils.getStringSinglePrefs("app_data", "{}")), apiJobListener);
        } catch (Exception ex) {
            NetworkUtils.showNetworkError(activity, "Invalid Server Response", "Application can`t validate server responses, retry later.",
                    ex.toString(), false, () -> getAppData(activity, context, apiJobListener));
        }
    }

    /**
     * A "success" response fills AppConfigs and builds the helpers in order. The data is saved,
     * and AdMob started, only when the country check reports the device is not blocked. A
     * "device_blocked" response is saved and shows a dialog without a retry action. Any other
     * status throws its message, and the caller turns that into a retry dialog.
     */
    private static void parse_app_data(final Activity activity, Context context, JSONObject jsonObject, APIJobListener apiJobListener) throws Exception {
        if (jsonObject.getString("status").equals("success")) {
            AppConfigs.APP_DATA = jsonObject.getJSONObject("result");
            AppConfigs.APPLICATION_LOAD_TIME = AppConfigs.APP_DATA.getLong("app_load_timeout");
            AppConfigs.AD_SYSTEM = AppConfigs.APP_DATA.getString("ad_system");
            AppConfigs.AD_KEY = AppConfigs.APP_DATA.getString("ad_key");
            AppConfigs.FLYER_KEY = AppConfigs.APP_DATA.getString("flyer_key");
            new AdsServicesWrapper(activity, AppConfigs.APP_DATA.getJSONObject("ad_services_details"));
            new BannerServicesWrapper(activity, AppConfigs.APP_DATA.getJSONObject("banner_services_details"));
            new UpdateDialog(activity, AppConfigs.APP_DATA);
            new BlockedAppsUtils(activity, AppConfigs.APP_DATA.getJSONArray("blocked_apps_details"));
            // The activity's intent action is passed to ServersUtils as a boolean: false when the
            // activity was opened from the disconnect button, true otherwise.
            if ("FROM_DISCONNECT_BTN".equals(activity.getIntent().getAction())) {
                new ServersUtils(false);
            } else {
                new ServersUtils(true);
            }
            new CustomDialog(activity);
            new BlockedCountriesUtils(activity, AppConfigs.APP_DATA.getJSONObject("blocked_countries_details"), isBlocked -> {
                if (!isBlocked) {
                    PreferencesUtils.setStringSinglePref("app_data", jsonObject.toString());
                    // The save time is stored in whole seconds, matching the seconds arithmetic in
                    // isSaveDataOk.
                    PreferencesUtils.setStringSinglePref("app_data_save_time", String.valueOf(System.currentTimeMillis() / 1000));
                    // apiJobListener.OnJobDone is handed over as the AdMob listener. The caller is
                    // notified only after AdMob setup finishes, fails or times out.
                    AdmobWrapper.initAdmobWrapper(activity, context, apiJobListener::OnJobDone);
                }
            });
        } else if (jsonObject.getString("status").equals("device_blocked")) {
            PreferencesUtils.setStringSinglePref("app_data", jsonObject.toString());
            PreferencesUtils.setStringSinglePref("app_data_save_time", String.valueOf(System.currentTimeMillis() / 1000));
            NetworkUtils.showNetworkError(activity, "your device is blocked", "Your device has been permanently blocked due to suspicious activity. Contact support for more information."
                    , jsonObject.getString("message"), false, null);
        } else {
            throw new Exception(jsonObject.getString("message"));
        }
    }

    /**
     * The data is fresh when its age in seconds is below SAVE_DATA_LIFE_TIME. The default "100000"
     * is near the epoch, so without a saved time the age is huge and the result is false unless
     * that limit is larger still. A non-numeric stored value also gives false.
     */
    private static boolean isSaveDataOk() {
        try {
            long app_data_save_time = Long.parseLong(PreferencesUtils.getStringSinglePrefs("app_data_save_time", "100000"));
            return (System.currentTimeMillis() / 1000) - app_data_save_time < AppConfigs.SAVE_DATA_LIFE_TIME;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Fire-and-forget: the server reply is only written to the debug log.
     */
    public static void setEvent(Activity activity, String event_name, String event_des) {
        ApiMethods.setEvent(activity, event_name, event_des, httpResponseWrapper ->
                Log.d("ApiJobHandler", event_name + ": " + httpResponseWrapper.getHTTPResponse()));
    }

    public static void setConnectionStatus(Activity activity, String eventName, String serverInfo, String sessionInfo, String time, String amount, boolean isFail) {

    }

}
