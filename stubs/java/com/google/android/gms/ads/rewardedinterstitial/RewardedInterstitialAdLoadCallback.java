// Stand-in for AdMob (Google Mobile Ads SDK): load callback of RewardedInterstitialAd (here always onAdFailedToLoad, "no fill").
package com.google.android.gms.ads.rewardedinterstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedInterstitialAdLoadCallback {
    public void onAdLoaded(RewardedInterstitialAd ad) {}
    public void onAdFailedToLoad(LoadAdError loadAdError) {}
}
