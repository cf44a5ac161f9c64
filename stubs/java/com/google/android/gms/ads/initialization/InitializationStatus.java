// Stand-in for AdMob (Google Mobile Ads SDK): the status handed to the initialization listener (no adapters here).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
