/*
 * Callback that tells a caller the app-data startup sequence has finished.
 */
package com.zalvadex.vpn.api;

public interface APIJobListener {
    void OnJobDone();
}
