/*
 * Robolectric tests of the VPN connection flow: the connect button, the permission step,
 * V2rayVPNService run by hand from the intent the tap issued, and the interface recorded by
 * ShadowVpnServiceBuilder. Each test begins with the default stub data and a cleared builder
 * record, and ends by stopping V2ray. The helpers launch with the VPN permission already held, tap
 * and run the service up to the connecting state, wait for "Connected", and confirm the disconnect
 * dialog. The tests then check labels, toasts, the selected server, the notification, and the
 * interface's DNS and excluded apps.
 */
package com.zalvadex.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalvadex.lib.v2ray.V2rayController;
import com.zalvadex.lib.v2ray.services.V2rayVPNService;
import com.zalvadex.lib.v2ray.utils.AppConfigs;
import com.zalvadex.stubs.ShadowVpnServiceBuilder;
import com.zalvadex.vpn.fragments.HomeFragment;
import com.zalvadex.vpn.utils.PreferencesUtils;
import com.zalvadex.vpn.utils.ServersUtils;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    /**
     * Alias for the library's disconnected state, compared with
     * V2rayController.getConnectionState().
     */
    private static final AppConfigs.V2RAY_STATES DISCONNECTED = AppConfigs.V2RAY_STATES.V2RAY_DISCONNECTED;

    @Before
    public void setUp() throws Exception {
        Host.start(Host.DATA);
        ShadowVpnServiceBuilder.reset();
    }

    @After
    public void tearDown() {
        // Stops any connection a test left running, so the next test starts disconnected.
        V2rayController.StopV2ray(RuntimeEnvironment.getApplication());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static MainActivity launchGranted() throws Exception {
        // A null prepare result means VpnService.prepare reports the permission as held, so a tap
        // goes straight to starting the service instead of the system permission screen.
        ShadowVpnService.setPrepareResult(null);
        return Host.launch();
    }

    /// tap connect, play the system's part without running the looper, deliver the core's reports up to "connecting" ///
    private static V2rayVPNService tapAndRunService(MainActivity activity) {
        activity.findViewById(R.id.connect_layout).performClick();
        // The tap only requests the service start and Robolectric does not run it, so the test
        // takes that intent and builds and starts the service itself.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        V2rayVPNService service = Robolectric.buildService(V2rayVPNService.class, intent).create().get();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        service.onStartCommand(intent, 0, 1);
        // Runs main-looper tasks one at a time, at most 100, and stops as soon as HomeFragment
        // reports connecting, so later queued work stays pending for the caller.
        for (int i = 0; i < 100 && HomeFragment.VPN_CONNECTION_STATE != HomeFragment.VPN_CONNECTING; i++) {
            looper.runOneTask();
        }
        assertEquals("Please Wait...", text(activity, R.id.fh_tv_connection_toggle));
        return service;
    }

    private static V2rayVPNService connect(MainActivity activity) throws Exception {
        V2rayVPNService service = tapAndRunService(activity);
        // Waiting up to 10 s for the label lets the remaining queued steps run until "Connected"
        // shows.
        assertTrue(Host.waitFor(() -> "Connected".equals(text(activity, R.id.fh_tv_connection_toggle)), 10000));
        return service;
    }

    private static void confirmDisconnect() {
        // The disconnect question is the latest alert dialog; idling the looper after Yes lets the
        // stop and the label update finish before the caller checks them.
        Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Are you sure to disconnect?", ((TextView) dialog.findViewById(R.id.dyn_tv_description)).getText().toString());
        dialog.findViewById(R.id.dyn_btn_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectAsksPermissionOnceThenConnects() throws Exception {
        MainActivity activity = Host.launch();
        activity.findViewById(R.id.connect_layout).performClick();
        // With no prepare result set, the first tap starts the system permission activity for a
        // result instead of the service.
        ShadowActivity.IntentForResult permission = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(permission);
        shadowOf(activity).receiveResult(permission.intent, Activity.RESULT_OK, null);
        // Granting only records the permission and the user must tap again, so the test then marks
        // the permission held and connects.
        assertEquals("Permission granted please click again on connection button", ShadowToast.getTextOfLatestToast());

        ShadowVpnService.setPrepareResult(null);
        connect(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.timer_layout).getVisibility());
        // Within 5 s the timer must read 0 hours and 59 minutes with any seconds, e.g. "00 : 59 :
        // 58".
        assertTrue(Host.waitFor(() -> text(activity, R.id.tv_connect_time).matches("00 : 59 : [0-5]\\d"), 5000));
        assertEquals("0 B/s", text(activity, R.id.tv_speed_up));
        assertEquals("0 B/s", text(activity, R.id.tv_speed_down));
        assertEquals(Arrays.asList("8.8.8.8", "8.8.4.4"), ShadowVpnServiceBuilder.getLastEstablished().getDnsServers());
    }

    @Test
    public void failedTestChangesServerAndReconnects() throws Exception {
        // Saving id 2 before launch makes the app open on that server, shown as Netherlands.
        PreferencesUtils.saveServer(new JSONObject().put("vpn_server_id", "2"));
        MainActivity activity = launchGranted();
        assertEquals("Netherlands", text(activity, R.id.fh_tv_server_name));
        tapAndRunService(activity);
        assertTrue(Host.waitFor(() -> "Changing server...".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // After the failed test the next server is taken: id 2 becomes id 3, since
        // ChangeSelectedServer moves to the following index and wraps after the last.
        assertEquals("3", ServersUtils.SELECTED_SERVER.getString("vpn_server_id"));
        assertEquals("United States", text(activity, R.id.fh_tv_server_name));
        // The reconnect starts the service again; Host.runStartedService runs that start, and the
        // new interface's session carries the new server's name.
        assertTrue(Host.waitFor(() -> Host.runStartedService() != null, 5000));
        assertTrue(Host.waitFor(() -> "Connected".equals(text(activity, R.id.fh_tv_connection_toggle)), 10000));
        assertEquals("United States", ShadowVpnServiceBuilder.getLastEstablished().getSession());
    }

    @Test
    public void disconnectAsksFirstWhenConnectedAndWhenConnecting() throws Exception {
        MainActivity activity = launchGranted();
        connect(activity);
        // A tap while connected opens a confirm dialog instead of disconnecting at once.
        activity.findViewById(R.id.connect_layout).performClick();
        confirmDisconnect();
        assertEquals("Not Connected", text(activity, R.id.fh_tv_connection_toggle));
        assertEquals(DISCONNECTED, V2rayController.getConnectionState());

        // The second round leaves the connection connecting; a tap asks the same question, and
        // after Yes no new service start is queued.
        tapAndRunService(activity);
        activity.findViewById(R.id.connect_layout).performClick();
        confirmDisconnect();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals("Not Connected", text(activity, R.id.fh_tv_connection_toggle));
        assertEquals(DISCONNECTED, V2rayController.getConnectionState());
    }

    @Test
    public void timeLimitEndsTheConnectionAndTheAdBranchSaysSorry() throws Exception {
        Host.start(Host.data(result -> {
            // The normal time limit drops to 10, and the two ads behind the time dialog get zero
            // tries, so the dialog's button takes the branch where no ad can be shown.
            result.getJSONObject("servers_details").put("normal_connection_time_limit", 10);
            JSONArray ads = new JSONArray();
            for (String token : new String[]{"boost_speed_ads", "full_add_time_reward"}) {
                ads.put(new JSONObject().put("ad_token_key", token).put("ad_token_value", "test").put("ad_show_status", "enable")
                        .put("ad_timeout", 5000).put("ad_try_to_show", 0).put("ad_show_in_limited_country", "true"));
            }
            result.getJSONObject("ad_services_details").put("ads_service_show_status", "enable").put("ad_services_list", ads);
        }));
        MainActivity activity = launchGranted();
        tapAndRunService(activity);
        ShadowChoreographer.setPaused(true); // else the time dialog's endless pulse never lets idle() end
        assertTrue(Host.waitFor(() -> "Connected".equals(text(activity, R.id.fh_tv_connection_toggle)), 10000));
        // The time dialog opened on connect is the latest dialog; its button shows the sorry
        // toast, and the limit then ends the connection within 10 s.
        ShadowDialog.getLatestDialog().findViewById(R.id.dct_btn_click).performClick();
        assertEquals("Sorry, Can`t increase connection time", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.waitFor(() -> "Not Connected".equals(text(activity, R.id.fh_tv_connection_toggle)), 10000));
        assertEquals(DISCONNECTED, V2rayController.getConnectionState());
    }

    @Test
    public void notificationDisconnectStopsAndReopensWithTheSavedServer() throws Exception {
        PreferencesUtils.saveServer(new JSONObject().put("vpn_server_id", "3"));
        MainActivity activity = launchGranted();
        V2rayVPNService service = connect(activity);
        // The foreground notification carries the launcher icon, the app name as title and the
        // server name as text.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(R.mipmap.ic_launcher, notification.getSmallIcon().getResId());
        assertEquals("ZalvaDex VPN", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("United States", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // From here the server serves data without the third server, so the saved server (id 3) is
        // no longer in the list when the app reopens.
        Host.serve(Host.data(result -> result.getJSONObject("servers_details").getJSONArray("servers_list").remove(2)));
        // The notification's first action carries the stop intent, which a fresh service instance
        // handles.
        Intent stop = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        Robolectric.buildService(V2rayVPNService.class, stop).create().startCommand(0, 2);
        assertEquals(DISCONNECTED, V2rayController.getConnectionState());
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Stopping from the notification opens MainActivity with action FROM_DISCONNECT_BTN; the
        // test builds that activity from the same intent.
        assertEquals("FROM_DISCONNECT_BTN", open.getAction());
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertTrue(Host.waitFor(() -> Host.home(reopened) != null, 15000));
        // The reopened home still names the saved server even though the served list lacks it, and
        // shows Not Connected.
        assertEquals("United States", text(reopened, R.id.fh_tv_server_name));
        assertEquals("Not Connected", text(reopened, R.id.fh_tv_connection_toggle));
    }

    @Test
    public void blockedAppsAndCustomDnsReachTheInterface() throws Exception {
        PackageInfo blocked = new PackageInfo();
        blocked.packageName = "com.example.blocked";
        blocked.applicationInfo = new ApplicationInfo();
        blocked.applicationInfo.packageName = blocked.packageName;
        // Installing the package makes the package manager know it, so the blocked entry from the
        // API data names an installed app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(blocked);
        Host.start(Host.data(result -> result.put("blocked_apps_details", new JSONArray().put(new JSONObject()
                .put("blocked_app_package", "com.example.blocked").put("blocked_app_all_contain_with", "false")))));
        // A locally blocked app is stored in SharedPreferences "blockedAppList" under key "0", and
        // two custom DNS servers are saved after it.
        RuntimeEnvironment.getApplication().getSharedPreferences("blockedAppList", Context.MODE_PRIVATE).edit()
                .putString("0", "com.example.local").commit();
        PreferencesUtils.setStringSinglePref("custom_dns_1", "1.1.1.1");
        PreferencesUtils.setStringSinglePref("custom_dns_2", "9.9.9.9");
        connect(launchGranted());
        ShadowVpnServiceBuilder tun = ShadowVpnServiceBuilder.getLastEstablished();
        // The interface excludes the locally blocked app, the one from the API data and the third
        // listed package.
        assertTrue(tun.getDisallowedApps().containsAll(Arrays.asList("com.example.local", "com.example.blocked", "v2rayvpn.zalvadex.freevpn.proxy")));
        assertEquals(Arrays.asList("1.1.1.1", "9.9.9.9"), tun.getDnsServers());
    }

    @Test
    public void invalidConfigIsRefused() throws Exception {
        // Replaces the first listed server's config with one the core refuses.
        Host.start(Host.data(result -> result.getJSONObject("servers_details").getJSONArray("servers_list").getJSONObject(0)
                .put("vpn_server_config", "eyJvdXRib3VuZHMiOltdfQ==")));
        MainActivity activity = launchGranted();
        activity.findViewById(R.id.connect_layout).performClick();
        // The service is still started and run, yet the state stays disconnected and no interface
        // is established.
        assertNotNull(Host.runStartedService());
        assertEquals(DISCONNECTED, V2rayController.getConnectionState());
        assertEquals("Not Connected", text(activity, R.id.fh_tv_connection_toggle));
        assertNull(ShadowVpnServiceBuilder.getLastEstablished());
    }
}
