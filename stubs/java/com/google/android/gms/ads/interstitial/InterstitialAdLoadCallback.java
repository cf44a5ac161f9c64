// Stand-in for AdMob (Google Mobile Ads SDK): load callback of InterstitialAd (here always onAdFailedToLoad, "no fill").
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd ad) {}
    public void onAdFailedToLoad(LoadAdError loadAdError) {}
}
