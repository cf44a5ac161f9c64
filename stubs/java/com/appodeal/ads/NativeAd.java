// Stand-in for the Appodeal SDK: a native ad (none is ever loaded here).
package com.appodeal.ads;

public interface NativeAd {
}
