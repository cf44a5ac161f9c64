// Stand-in for the Appodeal SDK: initialization completes with no errors (the callback is posted to the main looper,
// as the SDK answers asynchronously); no ad ever loads, so nothing can be shown and the callbacks set here are never
// called (they are not kept); the settings have nothing to act on.
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appodeal.ads.initializing.ApdInitializationCallback;
import com.appodeal.ads.regulator.GDPRUserConsent;

import java.util.Collections;

public class Appodeal {

    public static final int INTERSTITIAL = 3;
    public static final int REWARDED_VIDEO = 128;

    public static void initialize(Context context, String appKey, int adTypes, ApdInitializationCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onInitializationFinished(Collections.emptyList()));
    }

    public static boolean canShow(int adType) { return false; }

    public static boolean show(Activity activity, int adType) { return false; }

    public static void setRequiredNativeMediaAssetType(Native.MediaAssetType type) {}

    public static void updateGDPRUserConsent(GDPRUserConsent consent) {}

    public static void muteVideosIfCallsMuted(boolean mute) {}

    public static void setBannerCallbacks(BannerCallbacks callbacks) {}

    public static void setNativeCallbacks(NativeCallbacks callbacks) {}

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {}

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {}
}
