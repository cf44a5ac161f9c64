/*
 * Loads one AdMob interstitial for a configured service entry and hands it to the listener
 * unshown. A Handler timeout of "ad_timeout" milliseconds races the load: a load callback cancels
 * it, and once it fires a flag makes later load results be ignored. A failed load retries while
 * the entry's "ad_try_to_show" count is above zero. Clicks, shows, dismissals and final load
 * failures are sent through ApiJobHandler.setEvent, and onInterstitialAdShowDone ends a show.
 */
package com.zalvadex.vpn.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.zalvadex.vpn.ads.AdsServicesWrapper;
import com.zalvadex.vpn.api.ApiJobHandler;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import org.json.JSONObject;

public class AdmobInterstitialAds {

    private InterstitialAd interstitialAd;
    /**
     * Set when the timeout has already reported failure. The load callbacks check it so a late
     * result is dropped instead of reported again.
     */
    private boolean isInterstitialAdTimerFinished = false;

    private final JSONObject interstitialAdsToken;
    private final Handler interstitialAdsTimeoutHandler;
    private final Context context;
    private final Activity activity;

    /**
     * With no usable entry, the listener hears of the failure synchronously, before this
     * constructor returns. Otherwise, for example, "ad_timeout" 5000 reports failure after five
     * seconds unless a load callback cancels the timer first.
     */
    public AdmobInterstitialAds(Context context, Activity activity,String token, boolean is_show_in_limited_countries, InterstitialAdListener listener) {
        this.interstitialAdsToken = AdsServicesWrapper.getToken(token, is_show_in_limited_countries);
        // The no-argument Handler binds to the constructing thread's Looper, so this object must
        // be created on a thread that has one.
        this.interstitialAdsTimeoutHandler = new Handler();
        this.context = context;
        this.activity = activity;
        if(this.interstitialAdsToken==null){
            listener.onInterstitialAdLoaded(false, null);
            return;
        }
        try{
            this.interstitialAdsTimeoutHandler.postDelayed(() -> {
                this.isInterstitialAdTimerFinished = true;
                listener.onInterstitialAdLoaded(false, null);
            }, this.interstitialAdsToken.getInt("ad_timeout"));
            load_interstitial_ad(listener);
        }catch (Exception e){
            // Reached when "ad_timeout" or "ad_token_value" cannot be read. The pending timeout is
            // cancelled so it does not report a second failure.
            interstitialAdsTimeoutHandler.removeCallbacksAndMessages(null);
            listener.onInterstitialAdLoaded(false,null);
        }
    }

    private void load_interstitial_ad(InterstitialAdListener callback) throws Exception{
        // Each early exit cancels the timeout before reporting, so failure is not reported twice.
        if(this.interstitialAdsToken==null) {
            interstitialAdsTimeoutHandler.removeCallbacksAndMessages(null);
            callback.onInterstitialAdLoaded(false,null);
            return;
        }
        // No load is attempted while the global AdMob switch is off.
        if(!AdmobWrapper.IS_ADMOB_ENABLED){
            interstitialAdsTimeoutHandler.removeCallbacksAndMessages(null);
            callback.onInterstitialAdLoaded(false,null);
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this.context, this.interstitialAdsToken.getString("ad_token_value"), adRequest,new InterstitialAdLoadCallback(){
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd){
                // Cancelling first keeps the timeout from firing after success. If it has already
                // fired, the loaded ad is dropped.
                interstitialAdsTimeoutHandler.removeCallbacksAndMessages(null);
                if(!isInterstitialAdTimerFinished){
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            // Event names are the entry's "ad_token_key" plus a suffix. A failure
                            // to send one is ignored.
                            try{ ApiJobHandler.setEvent(activity,interstitialAdsToken.getString("ad_token_key") + "_CLICKED","user clicked on interstitial ads"); }catch (Exception e){}
                        }
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            super.onAdDismissedFullScreenContent();
                            try{ ApiJobHandler.setEvent(activity,interstitialAdsToken.getString("ad_token_key") + "_DISMISSED","user dismissed interstitial ads"); }catch (Exception e){}
                            // Both dismissal and a failure to show end the show through
                            // onInterstitialAdShowDone.
                            callback.onInterstitialAdShowDone();
                        }
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when fullscreen content failed to show.
                            super.onAdFailedToShowFullScreenContent(adError);
                            callback.onInterstitialAdShowDone();
                        }
                        @Override
                        public void onAdImpression() {
                            // Called when an impression is recorded for an ad.
                            super.onAdImpression();
                        }
                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            super.onAdShowedFullScreenContent();
                            try{ ApiJobHandler.setEvent(activity,interstitialAdsToken.getString("ad_token_key") + "_SHOW","user saw interstitial ads"); }catch (Exception e){}
                        }
                    });
                    // The caller receives the ad unshown and decides when to display it.
                    callback.onInterstitialAdLoaded(true, interstitialAd);
                }
            }
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError){
                if(!isInterstitialAdTimerFinished){
                    try{
                        // Retries keep the original timeout, which is not reset. The count lives
                        // in the entry shared with AdsServicesWrapper, so "ad_try_to_show" 2
                        // allows three attempts here and leaves 0 for later loads of that entry
                        // until the config is parsed again.
                        if(interstitialAdsToken.getInt("ad_try_to_show")>0){
                            interstitialAdsToken.put("ad_try_to_show", interstitialAdsToken.getInt("ad_try_to_show") - 1);
                            load_interstitial_ad(callback);
                            return;
                        }else{
                            try{ ApiJobHandler.setEvent(activity,interstitialAdsToken.getString("ad_token_key") + "_FAILED","failed to load interstitial ads."); }catch (Exception e){}
                            interstitialAdsTimeoutHandler.removeCallbacksAndMessages(null);
                            callback.onInterstitialAdLoaded(false, null);
                        }
                    }catch (Exception e){
                        // An unreadable retry count, or a throw from the reload, ends in failure
                        // with the timer cancelled.
                        interstitialAdsTimeoutHandler.removeCallbacksAndMessages(null);
                        callback.onInterstitialAdLoaded(false, null);
                    }
                }
            }
        });
    }

    /**
     * onInterstitialAdLoaded carries the ad only when isLoaded is true. onInterstitialAdShowDone
     * follows dismissal or a failed show of a delivered ad.
     */
    public interface InterstitialAdListener{
        void onInterstitialAdLoaded(boolean isLoaded, InterstitialAd interstitialAd);
        void onInterstitialAdShowDone();
    }
}
