package com.zalvadex.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalvadex.stubs.ApiServer;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** The host's part for the tests and the start: the stub API server, the settings that point the app at it, the looper. */
public final class Host {
    public static final int PORT = 18080;
    public static final Path DATA = Paths.get("stubs/data/app_data.json").toAbsolutePath();

    private static boolean started;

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
