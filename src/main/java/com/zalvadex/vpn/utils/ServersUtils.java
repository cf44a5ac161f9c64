package com.zalvadex.vpn.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads "servers_details" of the app data into AppConfigs.FREE_SERVERS_LIST and the fields here.
 */
public class ServersUtils {

    public static JSONObject SELECTED_SERVER;
    public static boolean AUTO_SELECT_SERVER_ON_TIMEOUT;
    public static int NORMAL_CONNECTION_TIME_LIMIT;
    public static int SUPER_CONNECTION_TIME_LIMIT;
    public static boolean IS_ADS_LOADED = false;
    public static String Boost_TITLE_EN, Boost_TITLE_FA, Boost_DESC_EN, Boost_DESC_FA;
    public static String NORMAL_CONNECTION_TIME_EN_DIALOG, NORMAL_CONNECTION_TIME_FA_DIALOG;

    /**
     * With selectSaved the saved server is kept only while the list still holds its id, else the
     * first server is taken and saved; without it the saved server stays as it is.
     */
    public ServersUtils(boolean selectSaved) throws JSONException {
        JSONObject details = AppConfigs.APP_DATA.getJSONObject("servers_details");
        AppConfigs.FREE_SERVERS_LIST = details.getJSONArray("servers_list");
        AUTO_SELECT_SERVER_ON_TIMEOUT = details.getString("auto_select_server_on_timeout").equals("true");
        NORMAL_CONNECTION_TIME_LIMIT = details.getInt("normal_connection_time_limit");
        SUPER_CONNECTION_TIME_LIMIT = details.getInt("super_connection_time_limit");
        Boost_TITLE_EN = details.getString("boost_title_en");
        Boost_TITLE_FA = details.getString("boost_title_fa");
        Boost_DESC_EN = details.getString("boost_desc_en");
        Boost_DESC_FA = details.getString("boost_desc_fa");
        NORMAL_CONNECTION_TIME_EN_DIALOG = details.getString("normal_connection_time_en_dialog");
        NORMAL_CONNECTION_TIME_FA_DIALOG = details.getString("normal_connection_time_fa_dialog");

        JSONObject saved = PreferencesUtils.getSavedServer();
        if (!selectSaved && saved.has("vpn_server_id")) {
            SELECTED_SERVER = saved;
            return;
        }
        SELECTED_SERVER = AppConfigs.FREE_SERVERS_LIST.getJSONObject(0);
        int index = indexOf(saved.optString("vpn_server_id", null));
        if (index >= 0) {
            SELECTED_SERVER = AppConfigs.FREE_SERVERS_LIST.getJSONObject(index);
        }
        PreferencesUtils.saveServer(SELECTED_SERVER);
    }

    /**
     * Selects and saves the server after the current one, wrapping to the first.
     */
    public static void ChangeSelectedServer() throws JSONException {
        int next = (indexOf(SELECTED_SERVER.optString("vpn_server_id", null)) + 1) % AppConfigs.FREE_SERVERS_LIST.length();
        SELECTED_SERVER = AppConfigs.FREE_SERVERS_LIST.getJSONObject(next);
        PreferencesUtils.saveServer(SELECTED_SERVER);
    }

    private static int indexOf(String serverId) throws JSONException {
        for (int i = 0; i < AppConfigs.FREE_SERVERS_LIST.length(); i++) {
            if (AppConfigs.FREE_SERVERS_LIST.getJSONObject(i).getString("vpn_server_id").equals(serverId)) {
                return i;
            }
        }
        return -1;
    }
}
