/*
 * Callback for ad flows; AppoDealAdsManager calls onAdLoaded with null to hand control back.
 */
package com.zalvadex.vpn.utils;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public interface AdsInterface {

    public void onAdLoaded(InterstitialAd interstitialAd);

    public void onAdFailed();
}
