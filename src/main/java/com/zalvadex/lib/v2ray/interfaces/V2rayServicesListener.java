/*
 * Callbacks a V2ray service host supplies: socket protection and service lifecycle.
 */
package com.zalvadex.lib.v2ray.interfaces;

import android.app.Service;

public interface V2rayServicesListener {
    boolean onProtect(int socket);

    Service getService();

    void startService();

    void stopService();

}
