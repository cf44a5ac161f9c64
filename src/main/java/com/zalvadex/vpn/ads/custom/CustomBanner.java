/*
 * Loads a promotional banner image into a given ImageView when the server config allows it. A
 * click then opens the configured URL in a browser. Both the show and the click are reported as
 * events. Every config value comes from AppConfigs.APP_DATA, so that data must be loaded first;
 * otherwise the exception is swallowed and no banner appears.
 */
package com.zalvadex.vpn.ads.custom;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.zalvadex.vpn.api.ApiJobHandler;
import com.zalvadex.vpn.network.HttpRequestWrapper;
import com.zalvadex.vpn.network.NetworkUtils;
import com.zalvadex.vpn.utils.AppConfigs;

import java.util.Random;

public class CustomBanner {


    /**
     * All work happens in the constructor. Any JSON error aborts silently and leaves the ImageView
     * untouched, with no click listener.
     */
    public CustomBanner(final Activity activity, ImageView imageView) {
        try {
            if (shouldShowCustomBanner()) {
                HttpRequestWrapper.LoadImageFromURL(activity,
                        AppConfigs.APP_DATA.getJSONObject("custom_banner_details").getString("custom_banner_image_url"), imageView);
                ApiJobHandler.setEvent(activity, "CUSTOM_BANNER_SHOW", "user sow custom banner");
                imageView.setOnClickListener(view -> {
                    try {
                        ApiJobHandler.setEvent(activity, "CUSTOM_BANNER_CLICK", "user clicked os custom Banner");
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        // The URL is read again from APP_DATA at click time, so it reflects the
                        // config in effect when the user taps, not when the banner was built.
                        browserIntent.setData(Uri.parse(AppConfigs.APP_DATA.getJSONObject("custom_banner_details").getString("custom_banner_event_url")));
                        activity.startActivity(browserIntent);
                    } catch (Exception ex) {
                        NetworkUtils.showToastError(activity, "Can`t load at this moments.", ex.toString());
                    }
                });
            }
        } catch (Exception ex) {
        }
    }

    /**
     * "enable" always shows the banner and "random" shows it about half the time. Any other value,
     * or a missing key, returns false.
     */
    private boolean shouldShowCustomBanner() {
        try {
            if (AppConfigs.APP_DATA.getJSONObject("custom_banner_details").getString("custom_banner_show_status").equals("enable")) {
                return true;
            } else if (AppConfigs.APP_DATA.getJSONObject("custom_banner_details").getString("custom_banner_show_status").equals("random")) {
                // nextInt(10) gives 0 to 9, and five of those ten values are even, so the chance
                // is 50%.
                if (new Random().nextInt(10) % 2 == 0) {
                    return true;
                }
            }
        } catch (Exception ex) {
        }
        return false;

    }
}
