// Stand-in for AdMob (Google Mobile Ads SDK): events of an AdLoader's load (here always onAdFailedToLoad).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {}
    public void onAdFailedToLoad(LoadAdError loadAdError) {}
}
