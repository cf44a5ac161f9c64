/*
 * Receives a request's outcome from HttpRequestWrapper on the main thread.
 */
package com.zalvadex.vpn.network;

public interface HTTPRequestListener {
    void onResponse(HttpResponseWrapper httpResponseWrapper);
}
