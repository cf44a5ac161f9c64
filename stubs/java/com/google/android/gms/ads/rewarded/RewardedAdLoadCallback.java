// Stand-in for AdMob (Google Mobile Ads SDK): load callback of RewardedAd (here always onAdFailedToLoad, "no fill").
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd ad) {}
    public void onAdFailedToLoad(LoadAdError loadAdError) {}
}
