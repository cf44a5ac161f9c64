/*
 * Static entry points an app calls to drive the VPN. init stores the notification icon and name.
 * StartV2ray hands the remark, config and excluded apps to V2rayVPNService in a start intent, and
 * the service then asks the core manager to run the engine. Stopping, state reads and delay checks
 * go straight to the shared core manager. Call init before the connection starts, because the
 * notification reads the stored name and icon when the service goes to the foreground.
 */
package com.zalvadex.lib.v2ray;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.zalvadex.lib.v2ray.core.V2rayCoreManager;
import com.zalvadex.lib.v2ray.interfaces.ConnectedV2rayServerDelayListener;
import com.zalvadex.lib.v2ray.services.V2rayVPNService;
import com.zalvadex.lib.v2ray.utils.AppConfigs;

import java.util.ArrayList;

public class V2rayController {

    public static void init(Context context, int iconResId, String appName) {
        AppConfigs.APPLICATION_ICON = iconResId;
        AppConfigs.APPLICATION_NAME = appName;
    }

    public static void StartV2ray(Context context, String remark, String config, ArrayList<String> blockedApps) {
        Intent intent = new Intent(context, V2rayVPNService.class);
        intent.putExtra(AppConfigs.EXTRA_COMMAND, AppConfigs.COMMAND_START);
        intent.putExtra(AppConfigs.EXTRA_REMARK, remark);
        intent.putExtra(AppConfigs.EXTRA_CONFIG, config);
        intent.putStringArrayListExtra(AppConfigs.EXTRA_BLOCKED_APPS, blockedApps);
        context.startService(intent);
    }

    public static void StopV2ray(Context context) {
        V2rayCoreManager.getInstance().stopConnection();
    }

    public static AppConfigs.V2RAY_STATES getConnectionState() {
        return V2rayCoreManager.getInstance().getConnectionState();
    }

    /// measures off the main thread, answers on the main thread: delay in ms, "-1" when it fails ///
    public static void getConnectedV2rayServerDelay(Context context, ConnectedV2rayServerDelayListener listener) {
        new Thread(() -> {
            String delay = String.valueOf(V2rayCoreManager.getInstance().getConnectedV2rayServerDelay());
            new Handler(Looper.getMainLooper()).post(() -> listener.onResultReady(delay));
        }).start();
    }
}
