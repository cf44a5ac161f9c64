/*
 * Measures one address's reachability on a worker thread and posts the elapsed time to a TextView
 * on the UI thread. cancel() flips a volatile flag that is checked before the probe and again just
 * before the text is written.
 */
package com.zalvadex.vpn.ping;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import java.net.InetAddress;

/**
 * Times how long the address takes to answer and writes "<n> ms" or "N/A" into the view.
 */
public class PingRunnable implements Runnable {

    private static final int TIMEOUT = 3000;

    private final String ip;
    private final TextView textView;
    private final Activity activity;
    private volatile boolean cancelled = false;

    public PingRunnable(String ip, TextView textView, Class<InetAddress> addressClass, Activity activity, Context context) {
        this.ip = ip;
        this.textView = textView;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (cancelled) return;
        String result;
        try {
            long start = System.currentTimeMillis();
            // The clock starts before getByName, so name resolution is included in the time; an
            // unreachable host waits up to TIMEOUT (3000 ms) and shows "N/A", as does any
            // exception.
            boolean reachable = InetAddress.getByName(ip).isReachable(TIMEOUT);
            result = reachable ? (System.currentTimeMillis() - start) + " ms" : "N/A";
        } catch (Exception e) {
            result = "N/A";
        }
        final String text = result;
        activity.runOnUiThread(() -> {
            if (!cancelled) textView.setText(text);
        });
    }

    public void cancel() {
        cancelled = true;
    }
}
