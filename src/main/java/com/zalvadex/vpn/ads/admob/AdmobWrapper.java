/*
 * Reads the AdMob app id and a timeout from the ad-service config, writes the id into the app's
 * manifest metadata bundle, then starts MobileAds initialization. A delayed Handler task and the
 * initialization callback share a one-element flag, so whichever finishes first decides the
 * outcome. AdMob counts as enabled only if initialization completes before the timeout. Missing
 * config and caught exceptions also call onLoadDone, so the caller can always move on whether or
 * not ads will work.
 */
package com.zalvadex.vpn.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.zalvadex.vpn.ads.AdsServicesWrapper;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;

import org.json.JSONObject;

public class AdmobWrapper {

    /**
     * Set to true only by a MobileAds initialization callback that arrives before the timeout.
     * Every failure path leaves it false.
     */
    public static boolean IS_ADMOB_ENABLED = false;

    public static AdmobNativeAds admobNativeAds=null;

    public static InterstitialAd interstitialAdBeforeConnect = null;
    public static NativeAd nativeAds = null;

    public static void initAdmobWrapper(Activity activity, Context context, AdmobWrapperListener admobWrapperListener) {
        JSONObject admobObject = AdsServicesWrapper.getToken("admob_app_id",false);
        if (admobObject == null) {
            IS_ADMOB_ENABLED = false;
            admobWrapperListener.onLoadDone();
        } else {
            try {
                // A missing or mistyped "ad_token_value" or "ad_timeout" key throws a
                // JSONException. That lands in the catch below, which treats AdMob as disabled.
                initLoad(activity,context, admobObject.getString("ad_token_value"), admobObject.getInt("ad_timeout"), admobWrapperListener);
            } catch (Exception e) {
                IS_ADMOB_ENABLED = false;
                admobWrapperListener.onLoadDone();
            }
        }
    }

    private static void initLoad(Activity activity, Context context, String appId, int adTimeout, AdmobWrapperListener admobWrapperListener) {
        try {
            // A one-element array lets both lambdas read and write the same flag, because a
            // captured local variable must be effectively final.
            final boolean[] isHandled = {false};
            // The no-argument Handler binds to the calling thread's Looper, so this must run on a
            // thread that has one, such as the UI thread.
            final Handler handler = new Handler();
            // Fires after adTimeout milliseconds and marks the load as handled. An initialization
            // callback that arrives later is then ignored and leaves IS_ADMOB_ENABLED false.
            handler.postDelayed(() -> {
                        isHandled[0] = true;
                        admobWrapperListener.onLoadDone();
                    },
                    adTimeout);
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            bundle.putString("com.google.android.gms.ads.APPLICATION_ID", appId);
            MobileAds.initialize(context, initializationStatus -> {
                if (!isHandled[0]) {
                    IS_ADMOB_ENABLED = true;
                    // Cancels the pending timeout task so the listener is not notified a second
                    // time from there.
                    handler.removeCallbacksAndMessages(null);
                    admobWrapperListener.onLoadDone();
                }
            });
        } catch (Exception ex) {
           admobWrapperListener.onLoadDone();
        }
    }

    public interface AdmobWrapperListener {
        void onLoadDone();
    }
}
