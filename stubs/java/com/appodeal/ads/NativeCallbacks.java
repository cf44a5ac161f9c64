// Stand-in for the Appodeal SDK: native ad events (never raised here).
package com.appodeal.ads;

public interface NativeCallbacks {
    void onNativeLoaded();
    void onNativeFailedToLoad();
    void onNativeShown(NativeAd nativeAd);
    void onNativeShowFailed(NativeAd nativeAd);
    void onNativeClicked(NativeAd nativeAd);
    void onNativeExpired();
}
