/*
 * Callback that receives a connected server's delay as a string.
 */
package com.zalvadex.lib.v2ray.interfaces;

public interface ConnectedV2rayServerDelayListener {
    void onResultReady(String delay);
}
