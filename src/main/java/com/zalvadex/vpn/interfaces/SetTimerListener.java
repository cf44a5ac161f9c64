/*
 * Single-method callback that asks its implementer to set a timer.
 */
package com.zalvadex.vpn.interfaces;

public interface SetTimerListener {
    void setTimer();
}
