// Stand-in for AdMob (Google Mobile Ads SDK): the error every load reports here ("no fill").
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
