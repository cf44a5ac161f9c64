/*
 * Robolectric tests that drive MainActivity's screens the way a user taps them, then check the
 * views, the saved preferences and what reached the local ApiServer. Before each test, Host.start
 * resets the app's static state and serves the default data file, and Host.launch waits until the
 * home fragment has a view. The helpers click a view and then drain the main looper, so fragment
 * transactions and posted work finish before any assertion. Work that depends on background
 * threads (pings, HTTP answers, search filtering, drawer slides) is polled with Host.waitFor,
 * within a real-time limit.
 */
package com.zalvadex.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvadex.lib.v2ray.V2rayController;
import com.zalvadex.lib.v2ray.utils.AppConfigs.V2RAY_STATES;
import com.zalvadex.stubs.ApiServer;
import com.zalvadex.vpn.fragments.HomeFragment;
import com.zalvadex.vpn.utils.PreferencesUtils;
import com.zalvadex.vpn.utils.ServersUtils;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private MainActivity activity;

    /**
     * Host.start has to run before the launch: the activity fetches its data at start-up, so the
     * server and the reset static fields must already be in place.
     */
    @Before
    public void setUp() throws Exception {
        Host.start(Host.DATA);
        activity = Host.launch();
    }

    @After
    public void tearDown() {
        // Stops any connection a test opened, so that no V2ray state carries into the next test.
        V2rayController.StopV2ray(RuntimeEnvironment.getApplication());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // performClick only posts some of its effects, such as fragment commits; idling the main
        // looper runs them, so the caller sees the finished screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text without idling the looper, so effects of the change that are posted or run in
     * the background must be polled for.
     */
    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private boolean shows(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    private boolean onHome() {
        // Home counts as current only when its fragment is not hidden and the back stack holds
        // exactly one entry. Host.home returns null before the home view exists, so this must only
        // run after launch.
        return !Host.home(activity).isHidden() && activity.getSupportFragmentManager().getBackStackEntryCount() == 1;
    }

    private View row(int position) {
        RecyclerView list = activity.findViewById(R.id.server_recycler_view);
        // Returns null for positions that are not laid out yet, which is why callers check row(n)
        // != null before they read a row's text.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private String rowText(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    /** Draws the window each round, as the display's frames do, so the drawer's slide runs. */
    private boolean drawerSettles(boolean open) throws InterruptedException {
        View window = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's size. Drawing into it on each poll lets the drawer's
        // animation advance as it would on a display frame.
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        return Host.waitFor(() -> {
            window.draw(canvas);
            // Polls every 50 ms of looper time for up to 3 s of real time, until the drawer's open
            // state equals the expected one.
            return HomeFragment.drawer.isDrawerOpen(Gravity.LEFT) == open;
        }, 3000);
    }

    private Intent started(int id) {
        click(id);
        // getNextStartedActivity consumes the recorded intent, so each call sees only what this
        // click started, or null if the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void serversScreenListsPingsSearchesAndPicks() throws Exception {
        click(R.id.fh_ll_servers_list);
        RecyclerView list = activity.findViewById(R.id.server_recycler_view);
        // The default data lists three servers.
        assertEquals(3, list.getAdapter().getItemCount());
        // row(2) is checked first so that rowText never runs on a row that is not laid out. All
        // three ping labels must end in " ms" within 10 s.
        assertTrue(Host.waitFor(() -> row(2) != null && rowText(0, R.id.is_server_ping).endsWith(" ms")
                && rowText(1, R.id.is_server_ping).endsWith(" ms") && rowText(2, R.id.is_server_ping).endsWith(" ms"), 10000));
        String[] names = {"Germany", "Netherlands", "United States"};
        // The expected signal icons fall from signal_3 to signal_1 in list order;
        // getCreatedFromResId tells which drawable resource each ImageView shows.
        int[] signals = {R.drawable.signal_3, R.drawable.signal_2, R.drawable.signal_1};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], rowText(i, R.id.is_server_name));
            ImageView signal = row(i).findViewById(R.id.is_server_signal);
            assertEquals(signals[i], shadowOf(signal.getDrawable()).getCreatedFromResId());
        }
        type(R.id.servers_et_search, "neth");
        // Typing "neth" is expected to leave exactly one row, Netherlands. The filter result is
        // polled because it does not appear synchronously.
        assertTrue(Host.waitFor(() -> list.getAdapter().getItemCount() == 1 && row(0) != null
                && rowText(0, R.id.is_server_name).equals("Netherlands"), 3000));
        row(0).findViewById(R.id.is_server_holder).performClick();
        // The result is not asserted here; onHome() is asserted below, after the selection is
        // checked.
        Host.waitFor(this::onHome, 3000);
        // The pick has to update both the in-memory selection and the saved preference to server
        // id "2".
        assertEquals("2", ServersUtils.SELECTED_SERVER.getString("vpn_server_id"));
        assertEquals("2", PreferencesUtils.getSavedServer().getString("vpn_server_id"));
        assertTrue(onHome());
        assertEquals("Netherlands", text(R.id.fh_tv_server_name));
    }

    @Test
    public void serversScreenWhileConnectedShowsNoPingAndAPickStopsTheConnection() throws Exception {
        // A null prepare result makes VpnService.prepare report that permission is already
        // granted, so connecting goes straight to starting the service.
        ShadowVpnService.setPrepareResult(null);
        click(R.id.connect_layout);
        // Nothing runs a started service under Robolectric, so Host.runStartedService builds and
        // starts it from the intent the app sent.
        Host.runStartedService();
        assertTrue(Host.waitFor(() -> text(R.id.fh_tv_connection_toggle).equals("Connected"), 10000));
        click(R.id.fh_ll_servers_list);
        assertTrue(Host.waitFor(() -> row(2) != null, 3000));
        // Over a 500 ms window the first row's ping must stay "N/A": no pinging happens while
        // connected.
        assertFalse(Host.waitFor(() -> !rowText(0, R.id.is_server_ping).equals("N/A"), 500));
        // Picking row 2 (United States) while connected must stop the connection as well as change
        // the server.
        row(2).findViewById(R.id.is_server_holder).performClick();
        Host.waitFor(this::onHome, 3000);
        assertEquals(V2RAY_STATES.V2RAY_DISCONNECTED, V2rayController.getConnectionState());
        assertEquals("United States", text(R.id.fh_tv_server_name));
        assertEquals("Not Connected", text(R.id.fh_tv_connection_toggle));
    }

    @Test
    public void contactUsSendsTheMessageAndRefusesEmptyFields() throws Exception {
        click(R.id.fh_ib_contact);
        // With both fields empty, the description is checked before the email, so its toast comes
        // first.
        click(R.id.fcu_btn_send);
        assertEquals("Please write a description.", ShadowToast.getTextOfLatestToast());
        type(R.id.fcu_et_suggestion, "Slow at night");
        click(R.id.fcu_btn_send);
        assertEquals("Please enter your email.", ShadowToast.getTextOfLatestToast());
        type(R.id.fcu_et_email, "user@example.com");
        // Only the speed and crash boxes are ticked, so ads_issue has to arrive as "false".
        click(R.id.fcu_ch_speed);
        click(R.id.fcu_ch_crash);
        click(R.id.fcu_btn_send);
        // The contact fragment closes only after the server answers, so this waits up to 10 s for
        // it to go.
        assertTrue(Host.waitFor(() -> !shows("ContactUsFragment"), 10000));
        assertEquals("Your message has been sent, thank you.", ShadowToast.getTextOfLatestToast());
        assertTrue(onHome());
        // Host.start clears CONTACTS, so exactly one submission means a single POST. The map holds
        // the URL-decoded form fields.
        assertEquals(1, ApiServer.CONTACTS.size());
        Map<String, String> sent = ApiServer.CONTACTS.get(0);
        assertEquals("contact", sent.get("action"));
        assertEquals("Slow at night", sent.get("description"));
        assertEquals("user@example.com", sent.get("email"));
        assertEquals("true", sent.get("speed_issue"));
        assertEquals("true", sent.get("application_issue"));
        assertEquals("false", sent.get("ads_issue"));
    }

    @Test
    public void settingsSaveShowAndResetTheDnsPairAndOpenTheKillSwitch() throws Exception {
        click(R.id.cnl_ll_setting);
        // 256 is outside the 0–255 range of an IPv4 octet. The whole pair is refused, so neither
        // preference is written.
        type(R.id.fs_et_fist_custom_dns, "1.1.1.256");
        type(R.id.fs_et_seconds_custom_dns, "1.0.0.1");
        click(R.id.fs_save_dns_btn);
        assertEquals("Please enter two valid DNS addresses.", ShadowToast.getTextOfLatestToast());
        assertFalse(PreferencesUtils.isExistPref("custom_dns_1") || PreferencesUtils.isExistPref("custom_dns_2"));
        type(R.id.fs_et_fist_custom_dns, "1.1.1.1");
        click(R.id.fs_save_dns_btn);
        assertEquals("1.1.1.1", PreferencesUtils.getStringSinglePrefs("custom_dns_1", ""));
        assertEquals("1.0.0.1", PreferencesUtils.getStringSinglePrefs("custom_dns_2", ""));
        click(R.id.arrow_back);
        assertTrue(onHome());
        // Reopening settings has to load both fields from the saved preferences.
        click(R.id.cnl_ll_setting);
        assertEquals("1.1.1.1", text(R.id.fs_et_fist_custom_dns));
        assertEquals("1.0.0.1", text(R.id.fs_et_seconds_custom_dns));
        // Reset removes both preferences and empties the fields.
        click(R.id.reset_dns);
        assertFalse(PreferencesUtils.isExistPref("custom_dns_1") || PreferencesUtils.isExistPref("custom_dns_2"));
        assertEquals("", text(R.id.fs_et_fist_custom_dns));
        // The kill-switch button opens the system VPN settings screen.
        assertEquals(Settings.ACTION_VPN_SETTINGS, started(R.id.fs_kill_switch).getAction());
    }

    @Test
    public void drawerAndHomeButtonsAndBack() throws Exception {
        click(R.id.fh_ib_drawer);
        assertTrue(drawerSettles(true));
        click(R.id.cnl_iv_close);
        assertTrue(drawerSettles(false));
        // The same store link is expected in both share texts and in the rate-us intent.
        String link = "market://details?id=v2rayvpn.zalvadex.freevpn.proxy";
        Intent share = started(R.id.cnl_ll_share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Download ZalvaDex VPN : " + link, share.getStringExtra(Intent.EXTRA_TEXT));
        share = started(R.id.fh_ib_share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Download Best Free VPN :  ZalvaDex VPN : " + link, share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(link, started(R.id.cnl_ll_rate_us).getDataString());
        assertEquals("https://example.com/privacy", started(R.id.cnl_ll_privacy_policies).getDataString());
        assertEquals("https://t.me/example_channel", started(R.id.cnl_ll_about_us).getDataString());

        click(R.id.cnl_ll_contact_us);
        assertTrue(shows("ContactUsFragment"));
        // onBackPressed pops the fragment through the fragment manager; idling the looper lets the
        // pop finish before onHome() is checked.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(onHome());

        click(R.id.fh_ib_drawer);
        assertTrue(drawerSettles(true));
        // With the drawer open, the first back press only closes it. No exit dialog may appear
        // yet.
        activity.onBackPressed();
        assertTrue(drawerSettles(false));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A back press on home with the drawer closed asks for confirmation; tapping yes must
        // finish the activity.
        activity.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you want exit application?", ((TextView) exit.findViewById(R.id.dyn_tv_description)).getText().toString());
        exit.findViewById(R.id.dyn_btn_yes).performClick();
        assertTrue(activity.isFinishing());
    }
}
