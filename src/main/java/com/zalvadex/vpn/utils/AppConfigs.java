/*
 * Holds app-wide settings as static fields, several of them mutable and filled at run time, and
 * three helpers that send Firebase Analytics events. Each helper packs the event name, a data
 * string and the current USER_COUNTRY into a Bundle and logs it under a fixed event type, so they
 * only work once MainApplication.mFirebaseAnalytics is set.
 */
package com.zalvadex.vpn.utils;

import android.os.Bundle;

import com.zalvadex.vpn.MainApplication;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppConfigs {

    public static final Long SAVE_DATA_LIFE_TIME = 86400L;

    public static final String APP_BUILD_ID = "FIRST_BUILD";

    public static final String IP_INFO_API_URL = "http://ip-api.com/json";

    public static String USER_IP = "";

    /**
     * Stays empty until some code fills it; BlockedCountriesUtils treats a length below 1 as
     * unknown and looks the country up first, and the log helpers send whatever value it holds.
     */
    public static String USER_COUNTRY = "";

    public static JSONArray FREE_SERVERS_LIST;
    public static long APPLICATION_LOAD_TIME = 1000;
    public static String DEFAULT_PROTOCOL_NAME = "v2ray";

    public static JSONObject APP_DATA;

    public static String AD_SYSTEM = "admob";

    /**
     * Passed as the app key to Appodeal.initialize in AppoDealAdsManager.
     */
    public static String AD_KEY = "-";

    public static String FLYER_KEY = "APPSFLYER_DEV_KEY_PLACEHOLDER";

    public static void logConnectionEvent(String event, String data)
    {
        Bundle params = new Bundle();
        params.putString("name", event);
        params.putString("data", data);
        params.putString("user_country", USER_COUNTRY);
        MainApplication.mFirebaseAnalytics.logEvent("connection_events", params);
    }

    public static void logAdsEvent(String event, String data)
    {
        Bundle params = new Bundle();
        params.putString("name", event);
        params.putString("data", data);
        params.putString("user_country", USER_COUNTRY);
        MainApplication.mFirebaseAnalytics.logEvent("ads_event", params);
    }

    public static void logClickEvent(String event)
    {
        Bundle params = new Bundle();
        params.putString("name", event);
        params.putString("data", "on item clicked");
        params.putString("user_country", USER_COUNTRY);
        MainApplication.mFirebaseAnalytics.logEvent("Click_Event", params);
    }
}
