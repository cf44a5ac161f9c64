/*
 * Shared constants and settings for the VPN library: the status broadcast action, the notification
 * ids, the intent keys and commands V2rayVPNService understands, the icon and name stored by init,
 * and the three connection states.
 */
package com.zalvadex.lib.v2ray.utils;

public class AppConfigs {

    /**
     * Action of the status broadcast, sent on each state change and each timer tick.
     */
    public static final String V2RAY_CONNECTION_INFO = "ZalvaDex_CONNECTION_INFO";
    public static final String NOTIFICATION_CHANNEL_ID = "ZalvaDex_VPN_CHANNEL";
    public static final int NOTIFICATION_ID = 1;

    // extras of the intent that starts or stops V2rayVPNService
    public static final String EXTRA_COMMAND = "COMMAND";
    public static final String EXTRA_REMARK = "REMARK";
    public static final String EXTRA_CONFIG = "CONFIG";
    public static final String EXTRA_BLOCKED_APPS = "BLOCKED_APPS";
    public static final String COMMAND_START = "START";
    public static final String COMMAND_STOP_FROM_NOTIFICATION = "STOP_FROM_NOTIFICATION";

    // set by V2rayController.init, shown in the notification
    public static int APPLICATION_ICON;
    public static String APPLICATION_NAME = "";

    public enum V2RAY_STATES {
        V2RAY_CONNECTED,
        V2RAY_CONNECTING,
        V2RAY_DISCONNECTED
    }
}
