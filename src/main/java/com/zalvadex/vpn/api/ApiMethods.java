/*
 * Builds the POST requests sent to the app's backend endpoint. Each request starts from the cached
 * device-info map and adds an "action" field naming the operation plus its own fields. initialize
 * must run before any request, because each method copies DeviceInfo. All requests go to the same
 * address from MainApplication.clibs.getDom(), and results reach the caller through the
 * HTTPRequestListener.
 */
package com.zalvadex.vpn.api;

import android.app.Activity;

import com.zalvadex.vpn.MainApplication;
import com.zalvadex.vpn.network.HTTPRequestListener;
import com.zalvadex.vpn.network.HttpRequestWrapper;
import com.zalvadex.vpn.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

public final class ApiMethods {

    /**
     * Filled once by initialize and never changed afterwards. The request methods copy it, so
     * per-request fields never leak into later requests.
     */
    private static Map<String, String> DeviceInfo;

    public static void initialize(final Activity activity) {
        DeviceInfo = new DeviceUtils(activity).getDeviceInfo();
    }

    /**
     * Sends only the device info plus action "app_data". The listener receives the response that
     * ApiJobHandler parses.
     */
    public static void getAppData(final Activity activity, HTTPRequestListener httpRequestListener) {
        final Map<String, String> init_data = new HashMap<>(DeviceInfo);
        init_data.put("action", "app_data");

        HttpRequestWrapper.POSTRequest(
                activity,
                MainApplication.clibs.getDom(),
                init_data,
                httpRequestListener
        );
    }

    /**
     * The five issue flags become string fields through DeviceUtils.getValueOfBoolean. The
     * description and email are added as given.
     */
    public static void setUserContact(final Activity activity, boolean speed_issue, boolean connectivity_issue,
                                      boolean ads_issue, boolean servers_issue, boolean application_issue,
                                      final String description, final String email, HTTPRequestListener httpRequestListener) {
        final Map<String, String> set_user_contact = new HashMap<>(DeviceInfo);
        set_user_contact.put("action", "contact");
        set_user_contact.put("speed_issue", DeviceUtils.getValueOfBoolean(speed_issue));
        set_user_contact.put("connection_issue", DeviceUtils.getValueOfBoolean(connectivity_issue));
        set_user_contact.put("ads_issue", DeviceUtils.getValueOfBoolean(ads_issue));
        set_user_contact.put("servers_issue", DeviceUtils.getValueOfBoolean(servers_issue));
        set_user_contact.put("application_issue", DeviceUtils.getValueOfBoolean(application_issue));
        set_user_contact.put("description", description);
        set_user_contact.put("email", email);
        HttpRequestWrapper.POSTRequest(
                activity,
                MainApplication.clibs.getDom(),
                set_user_contact,
                httpRequestListener
        );
    }

    /**
     * Each event is one POST that carries the device info along with the event's name and
     * description.
     */
    public static void setEvent(final Activity activity, final String event_name, final String event_des, HTTPRequestListener httpRequestListener) {
        final Map<String, String> set_event = new HashMap<>(DeviceInfo);
        set_event.put("action", "event");
        set_event.put("event_name", event_name);
        set_event.put("event_des", event_des);
        HttpRequestWrapper.POSTRequest(
                activity,
                MainApplication.clibs.getDom(),
                set_event,
                httpRequestListener
        );
    }

}
