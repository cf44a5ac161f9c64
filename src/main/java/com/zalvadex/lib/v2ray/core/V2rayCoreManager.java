/*
 * Singleton that owns the running core engine, the connection state and a once-a-second timer, and
 * reports them to the app by broadcast. The VPN service calls startCore with itself as listener.
 * The manager builds the engine, calls back so the service can establish its interface, starts the
 * engine and marks the state connected. Stopping goes through stopConnection: a registered service
 * tears down its interface and calls stopCore, and with no service registered stopCore runs
 * directly. The timer runs on the main looper's handler.
 */
package com.zalvadex.lib.v2ray.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalvadex.lib.v2ray.interfaces.V2rayServicesListener;
import com.zalvadex.lib.v2ray.utils.AppConfigs;

import java.io.Serializable;

import libv2ray.CoreEngine;

public class V2rayCoreManager {

    /**
     * Maximum connection length in seconds, so 3600 ends a session after one hour. It is public
     * and not final, and the timer reads it on every tick, so a change applies to a running
     * session.
     */
    public static int CONNECTION_LIMITATION_TIME = 3600; // seconds

    private static V2rayCoreManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private V2rayServicesListener servicesListener;
    private Context context;
    /**
     * These two fields are volatile because the delay check reads them from a background thread.
     * Readers copy engine into a local first, so a concurrent stop cannot null it between the
     * check and the call.
     */
    private volatile CoreEngine engine;
    private volatile AppConfigs.V2RAY_STATES connectionState = AppConfigs.V2RAY_STATES.V2RAY_DISCONNECTED;
    /**
     * Seconds since the last startCore, which resets it to zero; each timer tick adds one.
     */
    private int seconds = 0;

    /// every second while connected: elapsed time, speeds, and the time limit ///
    private final Runnable timer = new Runnable() {
        @Override
        public void run() {
            seconds++;
            // With the limit at 3600, the 3600th tick stops the connection instead of
            // broadcasting, and the timer is not posted again.
            if (seconds >= CONNECTION_LIMITATION_TIME) {
                stopConnection();
                return;
            }
            sendConnectionInfo();
            handler.postDelayed(this, 1000);
        }
    };

    public static synchronized V2rayCoreManager getInstance() {
        if (instance == null) {
            instance = new V2rayCoreManager();
        }
        return instance;
    }

    /// the service hands the config; the core calls back listener.startService() for the interface ///
    public void startCore(V2rayServicesListener listener, String config) {
        // Any earlier session is torn down first, so a second start never leaves two timers or two
        // engines running. The engine stays null until the new one has started, so stats and delay
        // checks read nothing during the switch.
        handler.removeCallbacks(timer);
        if (engine != null) {
            engine.stop();
        }
        engine = null;
        servicesListener = listener;
        // sendConnectionInfo sends no broadcast until this context is set.
        context = listener.getService().getApplicationContext();
        seconds = 0;
        // setState broadcasts only on a change, so this sends CONNECTING once the context is
        // known.
        setState(AppConfigs.V2RAY_STATES.V2RAY_CONNECTING);
        try {
            CoreEngine coreEngine = new CoreEngine(config);
            // The service establishes its interface before the engine starts. If building,
            // establishing or starting throws, the engine stays null. The listener is already set,
            // so stopConnection reaches the service's stopService, which calls stopCore and
            // broadcasts DISCONNECTED.
            listener.startService();
            coreEngine.start();
            engine = coreEngine;
        } catch (Exception e) {
            Log.e("V2rayCoreManager", "start failed: " + e);
            stopConnection();
            return;
        }
        setState(AppConfigs.V2RAY_STATES.V2RAY_CONNECTED);
        // The first tick comes one second after connecting, so the first timer broadcast shows
        // 0:0:1.
        handler.postDelayed(timer, 1000);
    }

    /// stops the engine and the timer (the service's stopService calls this) ///
    public void stopCore() {
        handler.removeCallbacks(timer);
        if (engine != null) {
            engine.stop();
        }
        engine = null;
        // Clearing the listener makes a later stopConnection fall through to stopCore. The context
        // is kept, so the DISCONNECTED broadcast still goes out.
        servicesListener = null;
        setState(AppConfigs.V2RAY_STATES.V2RAY_DISCONNECTED);
    }

    /// stops the whole connection: the running service (which stops the core) or else the core ///
    public void stopConnection() {
        // The service's stopService calls stopCore itself, so calling both here would stop the
        // core twice.
        if (servicesListener != null) {
            servicesListener.stopService();
        } else {
            stopCore();
        }
    }

    public AppConfigs.V2RAY_STATES getConnectionState() {
        return connectionState;
    }

    /// delay in ms to the connected server through the engine, -1 when nothing runs or it fails ///
    public long getConnectedV2rayServerDelay() {
        CoreEngine coreEngine = engine;
        // The engine is assigned before the state turns CONNECTED, so both checks are needed to
        // reject a measurement during the switch.
        if (coreEngine == null || connectionState != AppConfigs.V2RAY_STATES.V2RAY_CONNECTED) {
            return -1;
        }
        return coreEngine.measureDelay();
    }

    private void setState(AppConfigs.V2RAY_STATES state) {
        // An unchanged state sends nothing, so setting DISCONNECTED on an idle manager broadcasts
        // nothing.
        if (connectionState != state) {
            connectionState = state;
            sendConnectionInfo();
        }
    }

    private void sendConnectionInfo() {
        if (context == null) {
            return;
        }
        CoreEngine coreEngine = engine;
        Intent intent = new Intent(AppConfigs.V2RAY_CONNECTION_INFO);
        // setPackage limits delivery to this app's own receivers.
        intent.setPackage(context.getPackageName());
        intent.putExtra("STATE", (Serializable) connectionState);
        // Example: seconds = 3725 gives hours 3725/3600 = 1, minutes 125/60 = 2, and seconds
        // 3725%60 = 5.
        intent.putExtra("HOURS", String.valueOf(seconds / 3600));
        intent.putExtra("MINUTES", String.valueOf(seconds % 3600 / 60));
        intent.putExtra("SECONDS", String.valueOf(seconds % 60));
        // queryStats(true) is sent as upload and queryStats(false) as download. Each goes out as a
        // string with a " B/s" suffix, or 0 when no engine runs.
        intent.putExtra("UPLOAD_SPEED", (coreEngine == null ? 0 : coreEngine.queryStats(true)) + " B/s");
        intent.putExtra("DOWNLOAD_SPEED", (coreEngine == null ? 0 : coreEngine.queryStats(false)) + " B/s");
        context.sendBroadcast(intent);
    }
}
