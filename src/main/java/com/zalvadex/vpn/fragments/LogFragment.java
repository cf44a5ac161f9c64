package com.zalvadex.vpn.fragments;

import android.util.Log;

/**
 * Keeps the app's log entries in memory as "tag: message" lines; nothing opens a log screen.
 */
public class LogFragment {

    private static final StringBuilder LOG = new StringBuilder();

    public static synchronized void setLog(String tag, String message) {
        LOG.append(tag).append(": ").append(message).append('\n');
        Log.i(tag, message);
    }
}
