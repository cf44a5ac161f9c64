/*
 * Robolectric tests of MainActivity's start-up against the local ApiServer: what it serves decides
 * whether the home screen appears or which error dialog blocks it. Each test picks the served data
 * through Host.start, using the default file, a changed copy from Host.data, or a raw JSON file
 * from raw(). Tests that expect a dialog use start(), which does not wait for home. errorDialog
 * waits for a new non-cancelable dialog with a Retry button. Pressing Retry fetches again from
 * whatever ApiServer.dataFile points at by then, so tests change the data or the network between
 * the failure and the retry.
 */
package com.zalvadex.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvadex.stubs.ApiServer;
import com.zalvadex.vpn.utils.AppConfigs;
import com.zalvadex.vpn.utils.PreferencesUtils;
import com.zalvadex.vpn.utils.ServersUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsTheSelectedServerNotConnected() throws Exception {
        Host.start(Host.DATA);
        MainActivity activity = Host.launch();
        assertNotNull(Host.home(activity));
        assertEquals("Germany", ((TextView) activity.findViewById(R.id.fh_tv_server_name)).getText().toString());
        assertEquals("127.0.0.1", ((TextView) activity.findViewById(R.id.fh_tv_server_ip)).getText().toString());
        assertEquals("Not Connected", ((TextView) activity.findViewById(R.id.fh_tv_connection_toggle)).getText().toString());
        assertEquals("1", ServersUtils.SELECTED_SERVER.getString("vpn_server_id"));
        assertFalse(ShadowLog.getLogsForTag("APP_OPEN").isEmpty());
        // a server that lacks its address still shows by name
        Host.start(Host.data(r -> r.getJSONObject("servers_details").getJSONArray("servers_list").getJSONObject(0).remove("vpn_server_ip")));
        // Host.start resets the static state, so this second launch in the same test rebuilds
        // everything from the changed data.
        assertEquals("Germany", ((TextView) Host.launch().findViewById(R.id.fh_tv_server_name)).getText().toString());
    }

    @Test
    public void noNetworkShowsNetworkErrorUntilRetryWithNetwork() throws Exception {
        Host.start(Host.DATA);
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager cm = shadowOf(manager);
        // The current network is kept so it can be restored; setting the active network to null
        // makes the device appear offline.
        NetworkInfo network = manager.getActiveNetworkInfo();
        cm.setActiveNetworkInfo(null);
        MainActivity activity = start();
        AlertDialog dialog = errorDialog(null, "Network Error", "No internet connection , please check your connection and retry.");
        // The home screen must not appear while the error dialog shows.
        assertNull(Host.home(activity));
        // The network has to come back before Retry; the retried start then has 15 s to reach
        // home.
        cm.setActiveNetworkInfo(network);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(() -> Host.home(activity) != null, 15000));
    }

    @Test
    public void failingApiUsesSavedDataOnlyUnderADayOld() throws Exception {
        // The data file does not exist, so ApiServer answers app_data with HTTP 500 and the app
        // has to fall back on saved data.
        Host.start(Host.DATA.resolveSibling("missing.json"));
        PreferencesUtils.setStringSinglePref("app_data", new String(Files.readAllBytes(Host.DATA), StandardCharsets.UTF_8));
        long now = System.currentTimeMillis() / 1000;
        // Save times are in seconds. Setting the time to now − SAVE_DATA_LIFE_TIME − 60 makes the
        // saved copy 60 s too old, so it is rejected and a server error shows.
        PreferencesUtils.setStringSinglePref("app_data_save_time", String.valueOf(now - AppConfigs.SAVE_DATA_LIFE_TIME - 60));
        MainActivity activity = start();
        AlertDialog dialog = errorDialog(null, "Server Error", "Application can`t connect to server, please retry.");
        // now − SAVE_DATA_LIFE_TIME + 60 puts the copy 60 s inside the limit, so Retry starts from
        // it and shows Germany.
        PreferencesUtils.setStringSinglePref("app_data_save_time", String.valueOf(now - AppConfigs.SAVE_DATA_LIFE_TIME + 60));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(() -> Host.home(activity) != null, 15000));
        assertEquals("Germany", ((TextView) activity.findViewById(R.id.fh_tv_server_name)).getText().toString());
    }

    @Test
    public void badAnswerShowsInvalidServerResponse() throws Exception {
        // A status of "failed" is not accepted as app data.
        Host.start(raw("{\"status\":\"failed\",\"message\":\"x\"}"));
        MainActivity activity = start();
        AlertDialog dialog = errorDialog(null, "Invalid Server Response", "Application can`t validate server responses, retry later.");
        // Data with servers_details removed must be refused as well. Passing the first dialog to
        // errorDialog makes sure a new dialog is the one checked.
        ApiServer.dataFile = Host.data(result -> result.remove("servers_details"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        errorDialog(dialog, "Invalid Server Response", "Application can`t validate server responses, retry later.");
        assertNull(Host.home(activity));
    }

    @Test
    public void blockedDeviceShowsBlockedDialogWithoutRetry() throws Exception {
        Host.start(raw("{\"status\":\"device_blocked\",\"message\":\"blocked\"}"));
        MainActivity activity = start();
        // A blocked device gets a titled dialog that cannot be dismissed, has no visible Retry
        // button, and never leads to home.
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null, 15000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("your device is blocked", shadowOf(dialog).getTitle().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        Button retry = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(retry == null || retry.getVisibility() != View.VISIBLE);
        assertFalse(Host.waitFor(() -> Host.home(activity) != null, 2000));
    }

    @Test
    public void blockedCountryStopsTheStartOtherCountriesGoOn() throws Exception {
        Path data = Host.data(result -> {
            try {
                result.put("blocked_countries_details", new JSONObject().put("blocked_countries_enabled", "true")
                        .put("blocked_countries_list", new JSONArray().put("IR").put("NL"))
                        .put("blocked_countries_title", "Not here").put("blocked_countries_details", "Blocked")
                        .put("blocked_countries_button_title", "More").put("blocked_countries_button_event_url", "https://example.com/b"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Host.start(data);
        // ApiServer answers the IP lookup with this country code; NL is in the blocked list.
        ApiServer.COUNTRY = "NL";
        MainActivity activity = start();
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null, 15000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Not here", ((TextView) dialog.findViewById(R.id.dc_title)).getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        // The dialog's button opens the configured URL in a view intent.
        dialog.findViewById(R.id.dc_btn_click).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.com/b", view.getDataString());
        assertFalse(Host.waitFor(() -> Host.home(activity) != null, 2000));
        // A start stopped by the country block leaves no app data saved.
        assertFalse(PreferencesUtils.isExistPref("app_data"));

        Host.start(data);
        // Host.start set COUNTRY back to "US", which is not blocked, so with no saved country the
        // start goes on to home.
        PreferencesUtils.removeSinglePref("user_country"); // another device: no country saved by the first start
        assertNotNull(Host.home(Host.launch()));
        assertEquals(ApiServer.COUNTRY, AppConfigs.USER_COUNTRY);
    }

    @Test
    public void savedServerIsKeptWhileListedAndChangeWraps() throws Exception {
        Host.start(Host.DATA);
        JSONArray list = new JSONObject(new String(Files.readAllBytes(Host.DATA), StandardCharsets.UTF_8))
                .getJSONObject("result").getJSONObject("servers_details").getJSONArray("servers_list");
        // The third listed server (United States) is saved before launch and must still be
        // selected after it.
        PreferencesUtils.saveServer(list.getJSONObject(2));
        MainActivity activity = Host.launch();
        assertEquals("United States", ((TextView) activity.findViewById(R.id.fh_tv_server_name)).getText().toString());
        // Changing from the last server wraps to the first (id "1"); changing again moves on to id
        // "2".
        ServersUtils.ChangeSelectedServer();
        assertEquals("1", PreferencesUtils.getSavedServer().getString("vpn_server_id"));
        ServersUtils.ChangeSelectedServer();
        assertEquals("2", ServersUtils.SELECTED_SERVER.getString("vpn_server_id"));
        // Id "9" is not in the list. ServersUtils(false) keeps it, while ServersUtils(true)
        // replaces it with the first listed server and saves that.
        PreferencesUtils.saveServer(new JSONObject().put("vpn_server_id", "9"));
        new ServersUtils(false);
        assertEquals("9", ServersUtils.SELECTED_SERVER.getString("vpn_server_id"));
        new ServersUtils(true);
        assertEquals("1", ServersUtils.SELECTED_SERVER.getString("vpn_server_id"));
        assertEquals("1", PreferencesUtils.getSavedServer().getString("vpn_server_id"));
    }

    /**
     * Builds and starts the activity without waiting for home, so the test can watch the dialogs
     * that appear at start-up.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Path raw(String json) throws Exception {
        // The file lands in the system temp directory and is deleted when the JVM exits; only its
        // JSON body matters to the app_data action.
        Path file = Files.createTempFile("answer-", ".json");
        file.toFile().deleteOnExit();
        return Files.write(file, json.getBytes(StandardCharsets.UTF_8));
    }

    /** Waits for a new error dialog (not the previous one) with this title and message and a retry button. */
    private static AlertDialog errorDialog(Dialog previous, String title, String message) throws Exception {
        // Compares with the previous dialog so that a retry which re-shows a dialog is told apart
        // from the one already checked.
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous, 15000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(previous, dialog);
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        return dialog;
    }
}
