package com.zalvadex.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalvadex.lib.v2ray.V2rayController;
import com.zalvadex.lib.v2ray.core.V2rayCoreManager;
import com.zalvadex.lib.v2ray.services.V2rayVPNService;
import com.zalvadex.stubs.ApiServer;
import com.zalvadex.vpn.ads.AdsServicesWrapper;
import com.zalvadex.vpn.ads.BannerServicesWrapper;
import com.zalvadex.vpn.ads.admob.AdmobWrapper;
import com.zalvadex.vpn.dialogs.UpdateDialog;
import com.zalvadex.vpn.fragments.HomeFragment;
import com.zalvadex.vpn.utils.AppConfigs;
import com.zalvadex.vpn.utils.BlockedAppsUtils;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The host's part for the tests and the start: the stub API server, the settings that point the app at it, the looper. */
public final class Host {
    public static final int PORT = 18080;
    public static final Path DATA = Paths.get("stubs/data/app_data.json").toAbsolutePath();

    private static boolean started;

    /**
     * Before each test: the app's static state back to a fresh start (Robolectric keeps static fields between
     * tests), then the stub server with this data.
     */
    public static void start(Path data) throws Exception {
        V2rayController.StopV2ray(RuntimeEnvironment.getApplication());
        V2rayCoreManager.CONNECTION_LIMITATION_TIME = 3600;
        HomeFragment.VPN_CONNECTION_STATE = HomeFragment.LAST_VPN_CONNECTION_STATE = HomeFragment.VPN_DISCONNECTED;
        AppConfigs.USER_COUNTRY = AppConfigs.USER_IP = "";
        AppConfigs.AD_SYSTEM = "admob";
        AppConfigs.APP_DATA = null;
        BlockedAppsUtils.REMOTE_BLOCKED_APPS = new ArrayList<>();
        AdmobWrapper.IS_ADMOB_ENABLED = false;
        AdmobWrapper.interstitialAdBeforeConnect = null;
        AdmobWrapper.nativeAds = null;
        AdmobWrapper.admobNativeAds = null;
        UpdateDialog.APPLICATION_HAVE_UPDATE = false;
        for (Field field : new Field[]{AdsServicesWrapper.class.getDeclaredField("ADS_SERVICES"),
                BannerServicesWrapper.class.getDeclaredField("Banner_SERVICES")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        ApiServer.COUNTRY = "US";
        ApiServer.CONTACTS.clear();
        serve(data);
    }

    public interface Change {
        void apply(JSONObject result) throws Exception;
    }

    /** A copy of the stub server's data with the changes made to its "result". */
    public static Path data(Change change) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(DATA), StandardCharsets.UTF_8));
        change.apply(data.getJSONObject("result"));
        Path file = Files.createTempFile(DATA.getParent().resolveSibling("data"), "test-", ".json");
        file.toFile().deleteOnExit();
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Plays the system's part: runs the VPN service that the app asked for with startService(). */
    public static V2rayVPNService runStartedService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return intent == null ? null : Robolectric.buildService(V2rayVPNService.class, intent).create().startCommand(0, 1).get();
    }

    /** Starts the stub server once per JVM and points the API address and the IP-info lookup at it. */
    public static void serve(Path data) throws Exception {
        if (!started) {
            ApiServer.start(PORT, data);
            started = true;
        }
        ApiServer.dataFile = data;
        System.setProperty("zalvadex.api.url", "http://127.0.0.1:" + PORT + "/");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(PORT));
    }

    /** Runs the main looper (its clock too) while background threads answer, until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition, long realMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + realMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Starts MainActivity as the launcher does and waits until the home screen shows. */
    public static MainActivity launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> home(activity) != null, 15000);
        return activity;
    }

    public static Fragment home(MainActivity activity) {
        Fragment home = activity.getSupportFragmentManager().findFragmentByTag("HomeFragment");
        return home != null && home.getView() != null ? home : null;
    }

    /** The texts of the shown TextViews below the view, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
