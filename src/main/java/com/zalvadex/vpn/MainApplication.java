/*
 * Sets up process-wide state before any activity starts: a static context, Firebase analytics, the
 * preferences context and the V2ray controller, which gets the launcher icon and app name.
 */
package com.zalvadex.vpn;

import android.app.Application;
import android.content.Context;

import com.zalvadex.lib.v2ray.V2rayController;
import com.zalvadex.vpn.utils.Bcomponent;
import com.zalvadex.vpn.utils.PreferencesUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

public class MainApplication extends Application {

    public static FirebaseAnalytics mFirebaseAnalytics;
    public static Context appContext;

    public static Bcomponent clibs;

    @Override
    public void onCreate() {
        super.onCreate();

        // These static fields are assigned here and stay null until onCreate runs.
        appContext = this;
        clibs = new Bcomponent();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        PreferencesUtils.setPreferenceContext(this);

        // put your application icon for this line
        V2rayController.init(this, R.mipmap.ic_launcher, "ZalvaDex VPN");
    }
}
