// Stand-in for AdMob (Google Mobile Ads SDK): an ad request; no ad service answers it here, every load ends in ERROR_CODE_NO_FILL.
package com.google.android.gms.ads;

public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() { return new AdRequest(); }
    }
}
