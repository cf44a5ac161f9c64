/*
 * Shows a yes/no dialog confirming a disconnect. It fills the ad holder with a native ad when one
 * is loaded. Yes resets V2rayCoreManager's connection time limit to the normal value, runs the
 * caller's runnable and closes the dialog. No or cancelling leaves everything unchanged.
 */
package com.zalvadex.vpn.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalvadex.lib.v2ray.core.V2rayCoreManager;
import com.zalvadex.vpn.R;
import com.zalvadex.vpn.ads.admob.AdmobNativeAds;
import com.zalvadex.vpn.ads.admob.AdmobWrapper;
import com.zalvadex.vpn.utils.ServersUtils;

public class DisconnectDialog {

    private AlertDialog alertDialog;
    private FrameLayout nativeAdView=null;

    public DisconnectDialog(Activity activity, Runnable yesRunnable) {
        initDisconnectDialog(activity,yesRunnable);
    }

    private void initDisconnectDialog(Activity activity,Runnable yesRunnable){
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_yes_or_no, null);

        TextView description = view.findViewById(R.id.dyn_tv_description);
        Button yes = view.findViewById(R.id.dyn_btn_yes);
        Button no = view.findViewById(R.id.dyn_btn_no);
        nativeAdView = view.findViewById(R.id.dyn_native_ads_holder);
        // Both the ad helper and a loaded ad must be present. Otherwise the holder is emptied and
        // set to GONE, so no blank space is left above the buttons.
        if (AdmobWrapper.admobNativeAds != null && AdmobWrapper.nativeAds != null) {
            AdmobNativeAds.populateUnifiedNativeAdView(activity, AdmobWrapper.nativeAds, nativeAdView);
        } else {
            nativeAdView.removeAllViews();
            nativeAdView.setVisibility(View.GONE);
        }
        description.setText("Are you sure to disconnect?");
        no.setText("No, Cancel");
        yes.setText("Yes, disconnect");

        no.setOnClickListener(v1 -> alertDialog.dismiss());

        yes.setOnClickListener(v12 -> {
            // The limit is set before yesRunnable runs, so any code the runnable triggers already
            // reads the normal limit.
            V2rayCoreManager.CONNECTION_LIMITATION_TIME = ServersUtils.NORMAL_CONNECTION_TIME_LIMIT;
            yesRunnable.run();
            alertDialog.dismiss();
        });
        builder.setView(view);
        builder.setCancelable(true);
        alertDialog = builder.create();
        alertDialog.show();

    }
}
