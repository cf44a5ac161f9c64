/*
 * Loads an AdMob rewarded ad for a configured service entry, asks the SDK to show it as soon as it
 * loads, and reports the outcome to the listener. As in the interstitial loader, a Handler timeout
 * of "ad_timeout" milliseconds races the load, a flag drops results that arrive after it fires,
 * and failed loads retry while the shared "ad_try_to_show" count lasts. The reward callback sets
 * isRewardEarned, which is later passed to onRewardedAdShowDone, and each stage is sent as an
 * event keyed by "ad_token_key".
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
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.json.JSONObject;

public class AdmobRewardedAds {

    private RewardedAd rewardedAd;
    private boolean isRewardedAdTimerFinished = false;

    private final Activity activity;
    /**
     * Set by the reward callback and passed to onRewardedAdShowDone when the show ends, so it
     * reads false unless a reward was recorded by then.
     */
    private boolean isRewardEarned = false;
    private final Context context;
    private final JSONObject rewardedAdsToken;
    private final Handler rewardedAdsTimeoutHandler;

    /**
     * With no usable entry, failure is reported synchronously inside this constructor. Otherwise,
     * for example, "ad_timeout" 8000 reports failure after eight seconds unless a load callback
     * cancels the timer first.
     */
    public AdmobRewardedAds(Context context, Activity activity,String token, boolean is_show_in_limited_countries, RewardedAdListener listener) {
        this.context = context;
        this.activity = activity;
        this.rewardedAdsToken = AdsServicesWrapper.getToken(token, is_show_in_limited_countries);
        // The Handler binds to the constructing thread's Looper, which that thread must have.
        this.rewardedAdsTimeoutHandler = new Handler();
        if(this.rewardedAdsToken==null){
            listener.onRewardedAdLoaded(false,null);
            return;
        }
        try{
            this.rewardedAdsTimeoutHandler.postDelayed(() -> {
                this.isRewardedAdTimerFinished = true;
                listener.onRewardedAdLoaded(false, null);
            }, this.rewardedAdsToken.getInt("ad_timeout"));

            load_rewarded_ad(listener);
        }catch (Exception e){
            // Reached when "ad_timeout" or "ad_token_value" cannot be read. The timer is cancelled
            // so failure is reported once from here.
            rewardedAdsTimeoutHandler.removeCallbacksAndMessages(null);
            listener.onRewardedAdLoaded(false,null);
        }
    }

    private void load_rewarded_ad(RewardedAdListener callback) throws Exception{
        // Each early exit cancels the timeout first, so it cannot report a second failure.
        if(this.rewardedAdsToken==null) {
            rewardedAdsTimeoutHandler.removeCallbacksAndMessages(null);
            callback.onRewardedAdLoaded(false,null);
            return;
        }
        if(!AdmobWrapper.IS_ADMOB_ENABLED){
            rewardedAdsTimeoutHandler.removeCallbacksAndMessages(null);
            callback.onRewardedAdLoaded(false,null);
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(this.context, this.rewardedAdsToken.getString("ad_token_value"), adRequest,new RewardedAdLoadCallback(){
            @Override
            public void onAdLoaded(RewardedAd rewardedAd){
                // Cancelling first keeps the timeout from firing after success. If it already
                // fired, the ad is neither shown nor reported.
                rewardedAdsTimeoutHandler.removeCallbacksAndMessages(null);
                if(!isRewardedAdTimerFinished){
                    rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            try{ ApiJobHandler.setEvent(activity,rewardedAdsToken.getString("ad_token_key") + "_CLICKED","user clicked on reward ads"); }catch (Exception e){}
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            super.onAdDismissedFullScreenContent();
                            try{ ApiJobHandler.setEvent(activity,rewardedAdsToken.getString("ad_token_key") + "_DISMISSED","user dismissed reward ads");
                            }catch (Exception e){}
                            // Reports whether a reward was recorded by the time the ad closed. A
                            // failed show reports the same way below.
                            callback.onRewardedAdShowDone(isRewardEarned);
                        }
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when fullscreen content failed to show.
                            super.onAdFailedToShowFullScreenContent(adError);
                            callback.onRewardedAdShowDone(isRewardEarned);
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
                            try{ ApiJobHandler.setEvent(activity,rewardedAdsToken.getString("ad_token_key") + "_SHOW","user saw reward ads"); }catch (Exception e){}
                        }
                    });
                    // Unlike the interstitial loader, show is requested here on the given activity
                    // before the listener is told the ad loaded. The ad the listener receives is
                    // therefore already being presented. The reward callback logs the type and
                    // amount, marks the reward and calls onRewardEarned.
                    rewardedAd.show(activity, rewardItem -> {
                        int amount = rewardItem.getAmount();
                        String type = rewardItem.getType();
                        try{ ApiJobHandler.setEvent(activity,rewardedAdsToken.getString("ad_token_key") + "_EARNED","user earned rewards => " + type + " : " + amount); }catch (Exception e){}
                        isRewardEarned = true;
                        callback.onRewardEarned();
                    });
                    callback.onRewardedAdLoaded(true, rewardedAd);
                }
            }
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError){
                if(!isRewardedAdTimerFinished){
                    try{
                        // Each retry consumes one from the count stored in the shared entry, so
                        // "ad_try_to_show" 1 gives two attempts and leaves 0 for later loads of
                        // that entry. Retries keep the original timeout.
                        if(rewardedAdsToken.getInt("ad_try_to_show")>0){
                            rewardedAdsToken.put("ad_try_to_show", rewardedAdsToken.getInt("ad_try_to_show") - 1);
                            load_rewarded_ad(callback);
                            return;
                        }else{
                            try{ ApiJobHandler.setEvent(activity,rewardedAdsToken.getString("ad_token_key") + "_FAILED","failed to load rewarded ads."); }catch (Exception e){}
                            rewardedAdsTimeoutHandler.removeCallbacksAndMessages(null);
                            callback.onRewardedAdLoaded(false, null);
                        }
                    }catch (Exception e){
                        // An unreadable count or a throw from the reload ends in failure with the
                        // timer cancelled.
                        rewardedAdsTimeoutHandler.removeCallbacksAndMessages(null);
                        callback.onRewardedAdLoaded(false, null);
                    }
                }
            }
        });
    }

    /**
     * onRewardedAdLoaded carries the ad only on success. onRewardEarned fires from the reward
     * callback, and onRewardedAdShowDone closes a show with the reward flag.
     */
    public interface RewardedAdListener{
        void onRewardedAdLoaded(boolean isLoaded, RewardedAd rewardedAd);
        void onRewardEarned();
        void onRewardedAdShowDone(boolean isEarned);
    }
}
