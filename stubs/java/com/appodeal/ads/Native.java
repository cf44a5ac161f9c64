// Stand-in for the Appodeal SDK: native ad settings (the media asset types the app asks for).
package com.appodeal.ads;

public class Native {

    public enum MediaAssetType { ICON }
}
