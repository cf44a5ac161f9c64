package com.zalvadex.vpn.utils;

import android.app.Activity;
import android.content.Context;

import com.zalvadex.vpn.ads.AdsServicesWrapper;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerCallbacks;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.Native;
import com.appodeal.ads.NativeAd;
import com.appodeal.ads.NativeCallbacks;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.appodeal.ads.initializing.ApdInitializationCallback;
import com.appodeal.ads.initializing.ApdInitializationError;
import com.appodeal.ads.regulator.GDPRUserConsent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every path in this class signals "continue" to the caller through onAdLoaded(null). That
 * includes load, close, click, timeout and init.
 */
public class AppoDealAdsManager {

    /**
     * Counts one-second polling ticks while waiting for an ad. It is reset to 0 whenever polling
     * stops.
     */
    private static int retryCount = 0;

    public static void init(Context context, AdsInterface adsInterface)
    {
        // Native options and consent are set before initialize so that they apply to the first
        // requests.
        Appodeal.setRequiredNativeMediaAssetType(Native.MediaAssetType.ICON);
        Appodeal.updateGDPRUserConsent(GDPRUserConsent.Personalized);
        Appodeal.setBannerCallbacks(new BannerCallbacks() {
            @Override
            public void onBannerLoaded(int height, boolean isPrecache) {
                // Banner loaded
            }

            @Override
            public void onBannerFailedToLoad() {
                // Banner failed to load
            }

            @Override
            public void onBannerShown() {
                // Banner is on screen
            }

            @Override
            public void onBannerShowFailed() {
                // Banner failed to show on screen
            }

            @Override
            public void onBannerClicked() {
                // Banner is clicked
            }

            @Override
            public void onBannerExpired() {
                // Banner ad is expired and cannot be shown.
            }
        });


        Appodeal.setNativeCallbacks(new NativeCallbacks() {
            @Override
            public void onNativeLoaded() {
                // Native ad is loaded and ready to be displayed
            }

            @Override
            public void onNativeFailedToLoad() {
                // Native ad failed to load
            }

            @Override
            public void onNativeShown(NativeAd nativeAd) {
                // Native ad is shown. NativeAd object is provided.
            }

            @Override
            public void onNativeShowFailed(NativeAd nativeAd) {
                // Native ad failed to show. NativeAd object is provided.
            }

            @Override
            public void onNativeClicked(NativeAd nativeAd) {
                // Native ad is clicked. NativeAd object is provided.
            }

            @Override
            public void onNativeExpired() {
                // Native ad is expired and cannot be shown.
            }

        });
        // Only interstitial and rewarded video are initialised here. The caller is released when
        // init finishes, even if errors were reported.
        Appodeal.initialize(context, AppConfigs.AD_KEY, Appodeal.INTERSTITIAL | Appodeal.REWARDED_VIDEO, new ApdInitializationCallback() {
            @Override
            public void onInitializationFinished(List<ApdInitializationError> errors) {
                adsInterface.onAdLoaded(null);
            }
        });
    }

    /**
     * Shows an interstitial at once when one is ready; otherwise it polls for one. The caller
     * hears back once: on click unless the placement is "AFTER_DISCONNECT", else on close, or
     * after polling gives up.
     */
    public static void showInterstitialAds(Activity activity, AdsInterface adsInterface, String placement, boolean banner)
    {

        org.json.JSONObject token = AdsServicesWrapper.getToken(placement, banner);

        if (token == null)
        {
            adsInterface.onAdLoaded(null);
            return;
        }

        final boolean[] isReleased = {false};
        Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
            @Override
            public void onInterstitialLoaded(boolean isPrecache) {
                // Called when interstitial is loaded
            }
            @Override
            public void onInterstitialFailedToLoad() {
                // Called when interstitial failed to load
            }
            @Override
            public void onInterstitialShown() {
                // Called when interstitial is shown
            }
            @Override
            public void onInterstitialShowFailed() {
                // Called when interstitial failed to show
            }
            @Override
            public void onInterstitialClicked() {
                // After a disconnect, a click does not release the caller; only closing the ad
                // does.
                if (!placement.equals("AFTER_DISCONNECT"))
                {
                    if (adsInterface != null && !isReleased[0])
                    {
                        isReleased[0] = true;
                        adsInterface.onAdLoaded(null);
                    }
                }
            }
            @Override
            public void onInterstitialClosed() {
                // Called when interstitial is closed; a click may have released the caller already
                if (adsInterface != null && !isReleased[0])
                {
                    adsInterface.onAdLoaded(null);
                }
            }
            @Override
            public void onInterstitialExpired() {
                // Interstitial ad is expired and cannot be shown.
            }
        });

        if (Appodeal.canShow(Appodeal.INTERSTITIAL))
        {
            Appodeal.show(activity, Appodeal.INTERSTITIAL);
        }
        else
        {
            // Polls once per second starting now, on the UI thread, because Appodeal.show needs
            // the activity. After 60 ticks, about one minute, it cancels and releases the caller.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            retryCount++;

                            if (retryCount >= 60)
                            {
                                timer.cancel();

                                if (adsInterface != null)
                                {
                                    adsInterface.onAdLoaded(null);
                                }

                                retryCount = 0;
                                return;
                            }

                            // A tick that reaches the limit ends polling there, even if an ad
                            // became ready in it.
                            if (Appodeal.canShow(Appodeal.INTERSTITIAL))
                            {
                                timer.cancel();

                                retryCount = 0;

                                Appodeal.show(activity, Appodeal.INTERSTITIAL);
                            }
                        }
                    });
                }
            }, 0, 1000);
        }
    }

    /**
     * Same flow as the interstitial, but the caller is released only when the video closes or
     * polling times out.
     */
    public static void showRewardedAds(Activity activity, AdsInterface adsInterface, String placement, boolean banner)
    {
        org.json.JSONObject token = AdsServicesWrapper.getToken(placement, banner);

        if (token == null)
        {
            adsInterface.onAdLoaded(null);
            return;
        }

        // Rewarded videos start muted when the device's call volume is muted.
        Appodeal.muteVideosIfCallsMuted(true);

        Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
            @Override
            public void onRewardedVideoLoaded(boolean isPrecache) {
                // Called when rewarded video is loaded
            }
            @Override
            public void onRewardedVideoFailedToLoad() {
                // Called when rewarded video failed to load
            }
            @Override
            public void onRewardedVideoShown() {
                // Called when rewarded video is shown
            }
            @Override
            public void onRewardedVideoShowFailed() {
                // Called when rewarded failed to show
            }
            @Override
            public void onRewardedVideoFinished(double amount, String name) {
                // Called when rewarded video is viewed until the end
            }
            @Override
            public void onRewardedVideoClosed(boolean finished) {
                // Called when rewarded video is closed
                if (adsInterface != null)
                {
                    adsInterface.onAdLoaded(null);
                }
            }
            @Override
            public void onRewardedVideoExpired() {
                // Rewarded video ad is expired and cannot be shown.
            }
            @Override
            public void onRewardedVideoClicked() {
                // Called when rewarded video is clicked
            }
        });

        // Polling below uses the same one-second period and 60-tick limit as the interstitial
        // path.
        if (Appodeal.canShow(Appodeal.REWARDED_VIDEO))
        {
            Appodeal.show(activity, Appodeal.REWARDED_VIDEO);
        }
        else
        {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {

                    activity.runOnUiThread(() -> {
                        retryCount++;

                        if (retryCount >= 60)
                        {
                            timer.cancel();

                            if (adsInterface != null)
                            {
                                adsInterface.onAdLoaded(null);
                            }

                            retryCount = 0;
                            return;
                        }

                        if (Appodeal.canShow(Appodeal.REWARDED_VIDEO))
                        {
                            timer.cancel();

                            retryCount = 0;

                            Appodeal.show(activity, Appodeal.REWARDED_VIDEO);
                        }
                    });
                }
            }, 0, 1000);
        }
    }
}
