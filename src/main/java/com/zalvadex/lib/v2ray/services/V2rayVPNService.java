/*
 * Android VPN service that carries out start and stop commands sent by intent and acts as the core
 * manager's listener. On a start command it keeps the remark and excluded apps, then hands the
 * config to the core manager. The manager calls startService back to build the tunnel interface
 * and go to the foreground with a Disconnect action. Any other command stops the connection, and
 * stopService tears down the core, closes the interface and leaves the foreground. System
 * revocation and destruction with an interface open go through the same stopService.
 */
package com.zalvadex.lib.v2ray.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import androidx.core.app.NotificationCompat;

import com.zalvadex.lib.v2ray.core.V2rayCoreManager;
import com.zalvadex.lib.v2ray.interfaces.V2rayServicesListener;
import com.zalvadex.lib.v2ray.utils.AppConfigs;
import com.zalvadex.vpn.utils.PreferencesUtils;

import java.util.ArrayList;

public class V2rayVPNService extends VpnService implements V2rayServicesListener {

    /**
     * Tunnel descriptor returned by establish. When it is non-null, onDestroy treats the tunnel as
     * up and tears it down.
     */
    private ParcelFileDescriptor mInterface;
    private String remark = "";
    private ArrayList<String> blockedApps = new ArrayList<>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any intent without the start command, including one with no command extra, is handled as
        // a stop.
        String command = intent.getStringExtra(AppConfigs.EXTRA_COMMAND);
        if (AppConfigs.COMMAND_START.equals(command)) {
            remark = intent.getStringExtra(AppConfigs.EXTRA_REMARK);
            ArrayList<String> apps = intent.getStringArrayListExtra(AppConfigs.EXTRA_BLOCKED_APPS);
            // A missing list becomes empty, so startService can copy it without a null check.
            blockedApps = apps != null ? apps : new ArrayList<>();
            V2rayCoreManager.getInstance().startCore(this, intent.getStringExtra(AppConfigs.EXTRA_CONFIG));
        } else {
            V2rayCoreManager.getInstance().stopConnection();
            stopSelf();
            // The notification's Disconnect action reopens the app's launcher activity with action
            // FROM_DISCONNECT_BTN in a fresh task. NEW_TASK is needed to start an activity from a
            // service.
            if (AppConfigs.COMMAND_STOP_FROM_NOTIFICATION.equals(command)) {
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                if (launchIntent != null) {
                    launchIntent.setAction("FROM_DISCONNECT_BTN");
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(launchIntent);
                }
            }
        }
        // The system will not restart the service after killing it, because the config exists only
        // in the start intent.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onProtect(int socket) {
        // protect keeps this socket's traffic outside the tunnel.
        return protect(socket);
    }

    @Override
    public Service getService() {
        return this;
    }

    /// called back by the core manager: establishes the interface and goes to the foreground ///
    @Override
    public void startService() {
        Builder builder = new Builder();
        builder.setSession(remark);
        builder.setMtu(1500);
        builder.addAddress("26.26.26.1", 30);
        builder.addRoute("0.0.0.0", 0);
        boolean customDns = PreferencesUtils.isExistPref("custom_dns_1") && PreferencesUtils.isExistPref("custom_dns_2");
        builder.addDnsServer(customDns ? PreferencesUtils.getStringSinglePrefs("custom_dns_1", "8.8.8.8") : "8.8.8.8");
        builder.addDnsServer(customDns ? PreferencesUtils.getStringSinglePrefs("custom_dns_2", "8.8.4.4") : "8.8.4.4");
        ArrayList<String> disallowedApps = new ArrayList<>(blockedApps);
        // The app itself is always excluded, so its own traffic stays outside the tunnel.
        disallowedApps.add(getPackageName());
        for (String app : disallowedApps) {
            try {
                // Packages that are not installed are skipped one by one instead of failing the
                // whole setup.
                builder.addDisallowedApplication(app);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        mInterface = builder.establish();
        startForeground(AppConfigs.NOTIFICATION_ID, createNotification());
    }

    @Override
    public void stopService() {
        // Stopping the core first stops the engine and timer and broadcasts DISCONNECTED before
        // the interface closes.
        V2rayCoreManager.getInstance().stopCore();
        try {
            if (mInterface != null) {
                mInterface.close();
            }
        } catch (Exception ignored) {
        }
        // Nulling the field makes the later onDestroy skip a second teardown.
        mInterface = null;
        stopForeground(true);
        stopSelf();
    }

    private Notification createNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Channels are required on Android 8 and later, and creating an existing channel again
            // is harmless. Low importance keeps the notification silent.
            notificationManager.createNotificationChannel(new NotificationChannel(AppConfigs.NOTIFICATION_CHANNEL_ID, AppConfigs.APPLICATION_NAME, NotificationManager.IMPORTANCE_LOW));
        }
        Intent stopIntent = new Intent(this, V2rayVPNService.class);
        stopIntent.putExtra(AppConfigs.EXTRA_COMMAND, AppConfigs.COMMAND_STOP_FROM_NOTIFICATION);
        // The PendingIntent sends the notification stop command back to this service.
        // FLAG_IMMUTABLE is required on newer Android releases.
        PendingIntent stopPendingIntent = PendingIntent.getService(this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(this, AppConfigs.NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(AppConfigs.APPLICATION_ICON)
                .setContentTitle(AppConfigs.APPLICATION_NAME)
                .setContentText(remark)
                .setOngoing(true)
                .addAction(0, "Disconnect", stopPendingIntent)
                .build();
    }

    @Override
    public void onRevoke() {
        stopService();
    }

    @Override
    public void onDestroy() {
        if (mInterface != null) {
            stopService();
        }
        super.onDestroy();
    }
}
