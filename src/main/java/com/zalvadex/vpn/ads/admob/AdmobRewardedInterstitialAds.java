/*
 * Loads an AdMob rewarded interstitial for a configured service entry and hands it to the listener
 * unshown. Like the other AdMob loaders, a Handler timeout of "ad_timeout" milliseconds races the
 * load, a flag drops results after it fires, and failed loads retry while the shared
 * "ad_try_to_show" count lasts. The show callbacks here only log, every show ends with isEarned
 * false, and the only event sent is a final load failure.
 */
package com.zalvadex.vpn.ads.admob;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.zalvadex.vpn.ads.AdsServicesWrapper;
import com.zalvadex.vpn.api.ApiJobHandler;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import org.json.JSONObject;

public class AdmobRewardedInterstitialAds {

    /**
     * Set once the timeout has reported failure, so a later load result is ignored.
     */
    private boolean isRewardedInterstitialAdTimerFinished = false;

    private final JSONObject rewardedInterstitialAdsToken;
    private final Handler rewardedInterstitialAdsTimeoutHandler;
    private final Activity activity;

    public AdmobRewardedInterstitialAds(Activity activity, String token, boolean is_show_in_limited_countries, RewardedInterstitialAdListener listener){
        this.rewardedInterstitialAdsToken = AdsServicesWrapper.getToken(token, is_show_in_limited_countries);
        // The Handler binds to the constructing thread's Looper; it also delivers the delayed
        // failure below.
        this.rewardedInterstitialAdsTimeoutHandler = new Handler();
        this.activity = activity;
        if(this.rewardedInterstitialAdsToken==null){
            // With no usable entry, failure is reported 1000 ms later through the Handler instead
            // of synchronously, so in this case the listener is not called inside the constructor.
            this.rewardedInterstitialAdsTimeoutHandler.postDelayed(() -> listener.onRewardedInterstitialAdLoaded(false,null),1000);
            return;
        }
        try{
            this.rewardedInterstitialAdsTimeoutHandler.postDelayed(() -> {
                this.isRewardedInterstitialAdTimerFinished = true;
                listener.onRewardedInterstitialAdLoaded(false, null);
            }, this.rewardedInterstitialAdsToken.getInt("ad_timeout"));

            load_rewarded_interstitial_ad(listener);
        }catch (Exception e){
            // Reached when "ad_timeout" or "ad_token_value" cannot be read. This path does report
            // synchronously, after cancelling the timer.
            rewardedInterstitialAdsTimeoutHandler.removeCallbacksAndMessages(null);
            listener.onRewardedInterstitialAdLoaded(false,null);
        }
    }

    private void load_rewarded_interstitial_ad(RewardedInterstitialAdListener callback) throws Exception{
        // Each early exit cancels the timeout first, so failure is reported once.
        if(this.rewardedInterstitialAdsToken==null) {
            rewardedInterstitialAdsTimeoutHandler.removeCallbacksAndMessages(null);
            callback.onRewardedInterstitialAdLoaded(false,null);
            return;
        }
        if(!AdmobWrapper.IS_ADMOB_ENABLED){
            rewardedInterstitialAdsTimeoutHandler.removeCallbacksAndMessages(null);
            callback.onRewardedInterstitialAdLoaded(false,null);
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        // The activity serves as the load context, since this class keeps no separate Context.
        RewardedInterstitialAd.load(this.activity, this.rewardedInterstitialAdsToken.getString("ad_token_value"), adRequest,new RewardedInterstitialAdLoadCallback(){
            @Override
            public void onAdLoaded(RewardedInterstitialAd rewardedInterstitialAd){
                // Cancelling first stops the timeout from reporting after success. If it already
                // fired, the ad is dropped.
                rewardedInterstitialAdsTimeoutHandler.removeCallbacksAndMessages(null);
                if(!isRewardedInterstitialAdTimerFinished){
                    rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            // Called when a click is recorded for an ad.
                            Log.d("TAG", "Ad was clicked.");
                        }
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            Log.d("TAG", "Ad dismissed fullscreen content.");
                            // No reward is tracked in this class, so both dismissal and a failed
                            // show end with isEarned false.
                            callback.onRewardedInterstitialAdShowDone(false);
                        }
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when fullscreen content failed to show.
                            Log.e("TAG", "Ad failed to show fullscreen content.");
                            callback.onRewardedInterstitialAdShowDone(false);
                        }
                        @Override
                        public void onAdImpression() {
                            // Called when an impression is recorded for an ad.
                            Log.d("RewardedInters_ads", "Ad recorded an impression.");
                        }
                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            Log.d("RewardedInters_ads", "Ad showed fullscreen content.");
                        }
                    });
                    // The caller receives the ad unshown and chooses when to display it.
                    callback.onRewardedInterstitialAdLoaded(true, rewardedInterstitialAd);
                }
            }
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError){
                // Every load failure is logged, including ones arriving after the timeout.
                Log.d("TAG", loadAdError.toString());
                if(!isRewardedInterstitialAdTimerFinished){
                    try{
                        // Each retry takes one from the count in the shared entry, so a count of 2
                        // allows three attempts here and leaves 0 for later loads of that entry.
                        // The timeout is not reset for retries.
                        if(rewardedInterstitialAdsToken.getInt("ad_try_to_show")>0){
                            rewardedInterstitialAdsToken.put("ad_try_to_show", rewardedInterstitialAdsToken.getInt("ad_try_to_show") - 1);
                            load_rewarded_interstitial_ad(callback);
                            return;
                        }else{
                            try{ ApiJobHandler.setEvent(activity,rewardedInterstitialAdsToken.getString("ad_token_key") + "_FAILED","failed to load rewarded interstitial ads."); }catch (Exception e){}
                            rewardedInterstitialAdsTimeoutHandler.removeCallbacksAndMessages(null);
                            callback.onRewardedInterstitialAdLoaded(false, null);
                        }
                    }catch (Exception e){
                        // An unreadable count or a throw from the reload ends in failure with the
                        // timer cancelled.
                        rewardedInterstitialAdsTimeoutHandler.removeCallbacksAndMessages(null);
                        callback.onRewardedInterstitialAdLoaded(false, null);
                    }
                }
            }
        });
    }

    /**
     * onRewardedInterstitialAdLoaded carries the ad only on success.
     * onRewardedInterstitialAdShowDone ends a show and, here, always passes false.
     */
    public interface RewardedInterstitialAdListener{
        void onRewardedInterstitialAdLoaded(boolean isLoaded, RewardedInterstitialAd rewardedInterstitialAd);
        void onRewardedInterstitialAdShowDone(boolean isEarned);
    }
}
