/*
 * Shows a non-cancelable bottom sheet offering extra VPN connection time in exchange for watching
 * an ad, then runs the ad through either Appodeal or Admob depending on AppConfigs.AD_SYSTEM.
 * Pressing OK hides the sheet and shows an AddTimeDialog loader while the ad loads. Each path ends
 * in one of two outcomes. On success it calls listener.setTimer(), raises
 * V2rayCoreManager.CONNECTION_LIMITATION_TIME to ServersUtils.SUPER_CONNECTION_TIME_LIMIT and sets
 * ServersUtils.IS_ADS_LOADED to true. On failure it shows a toast and sets IS_ADS_LOADED to false.
 * Text is switched to Persian whenever AppConfigs.USER_COUNTRY is "IR".
 */
package com.zalvadex.vpn.dialogs;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvadex.lib.v2ray.core.V2rayCoreManager;
import com.zalvadex.vpn.R;
import com.zalvadex.vpn.ads.admob.AdmobInterstitialAds;
import com.zalvadex.vpn.ads.admob.AdmobRewardedInterstitialAds;
import com.zalvadex.vpn.interfaces.SetTimerListener;
import com.zalvadex.vpn.utils.AdsInterface;
import com.zalvadex.vpn.utils.AppConfigs;
import com.zalvadex.vpn.utils.AppoDealAdsManager;
import com.zalvadex.vpn.utils.ServersUtils;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.json.JSONException;

public class TimeLoadingDialog {
    /**
     * The sheet built in the constructor; both ad methods dismiss it before showing their loader,
     * so it must be assigned before the OK button can be pressed.
     */
    private BottomSheetDialog alertDialog;

    /**
     * id chooses the ad kind: 0 takes the rewarded path, any other value the interstitial path;
     * listener.setTimer() runs only after an ad grants the time.
     */
    public TimeLoadingDialog(Activity activity, int id, SetTimerListener listener) {

        alertDialog = new BottomSheetDialog(activity, R.style.BottomSheetDialog);
        LayoutInflater factory = activity.getLayoutInflater();
        final View view = factory.inflate(R.layout.dialog_connection_time, null);

        TextView description = view.findViewById(R.id.dct_description);
        Button ok_btn = view.findViewById(R.id.dct_btn_click);
        View ok_btn_view = view.findViewById(R.id.dct_btn_view);
        Animation aniFade = AnimationUtils.loadAnimation(activity, R.anim.pulse);
        ok_btn_view.startAnimation(aniFade);

        try {
            // The hour count is the limit divided by 3600, so a limit of 7200 reads "+2 HOURS" (or
            // the Persian word for IR users); an exception here, such as USER_COUNTRY being null,
            // is swallowed and leaves the layout's own label.
            ok_btn.setText(String.format("+%d %s", ServersUtils.SUPER_CONNECTION_TIME_LIMIT / 3600, (AppConfigs.USER_COUNTRY.equalsIgnoreCase("IR") ? "ساعت" : "HOURS")));
        } catch (Exception ignore) {
        }

        TextView cancel_dialog = view.findViewById(R.id.dct_tv_cancel);
        TextView title = view.findViewById(R.id.dct_title);
        // IR users get Persian title, cancel label and description; everyone else keeps the
        // layout's title and cancel text and only gets the English description.
        if (AppConfigs.USER_COUNTRY.equalsIgnoreCase("IR")) {
            title.setText("زمان اتصال شما محدود شده است");
            cancel_dialog.setText("لغو");
            description.setText(ServersUtils.NORMAL_CONNECTION_TIME_FA_DIALOG);
        } else
            description.setText(ServersUtils.NORMAL_CONNECTION_TIME_EN_DIALOG);

        alertDialog.setContentView(view);
        ok_btn.setOnClickListener(v -> {

            // The comparison ignores case, so "Appodeal" or "APPODEAL" also pick Appodeal; any
            // other value, including an empty string, falls through to Admob.
            if (AppConfigs.AD_SYSTEM.equalsIgnoreCase("appodeal"))
                showAppodealAds(activity, id, listener);
            else
                showAds(activity, id, listener);
            AppConfigs.logClickEvent("ADD_TIME_OK");
        });

        // Both close controls only dismiss the sheet and log which one was used; neither grants
        // time.
        view.findViewById(R.id.dct_cancel).setOnClickListener(v -> {
            alertDialog.dismiss();
            AppConfigs.logClickEvent("ADD_TIME_CANCEL_BTN");
        });

        view.findViewById(R.id.close_btn).setOnClickListener(v -> {
            alertDialog.dismiss();
            AppConfigs.logClickEvent("ADD_TIME_CLOSE_IMG");
        });

        // With cancel disabled, back press and outside touches do nothing, so the sheet closes
        // only through OK, the cancel view or the close button.
        alertDialog.setCancelable(false);
        alertDialog.show();

    }

    /**
     * Appodeal needs two callbacks in sequence: the one passed to init reacts to the ad becoming
     * available, and its onAdLoaded then asks AppoDealAdsManager to show the ad with a second
     * callback whose onAdLoaded is the point where time is granted.
     */
    private void showAppodealAds(Activity activity, int id, SetTimerListener listener) {
        AddTimeDialog addTimeDialog;
        try {
            // A JSONException from building the loader is rethrown unchecked, so it escapes the
            // click handler instead of reaching the user as a toast.
            addTimeDialog = new AddTimeDialog(activity);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        AdsInterface adsCallback;
        // id 0 uses the rewarded ad with placement "boost_speed_ads"; other ids use the
        // interstitial with "full_add_time_reward".
        if (id == 0) {
            adsCallback = new AdsInterface() {
                @Override
                public void onAdFailed() {
                    // The 500 ms post runs on the calling thread's looper, so even if init calls
                    // back before returning, this dismiss happens after addTimeDialog.show() at
                    // the end of the method.
                    new Handler().postDelayed(() -> {
                        addTimeDialog.dismiss();
                        if (AppConfigs.USER_COUNTRY.equalsIgnoreCase("IR"))
                            Toast.makeText(activity, "متاسفانه در حال حاضر این امکان وجود ندارد.", Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(activity, "Sorry, Can`t increase connection time", Toast.LENGTH_LONG).show();
                        ServersUtils.IS_ADS_LOADED = false;
                        AppConfigs.logAdsEvent("APPODEAL_AT_FULL", "APPODEAL_AT_FULL_FAILED");
                    }, 500);
                }

                @Override
                public void onAdLoaded(InterstitialAd rewardedInterstitialAd) {
                    AppoDealAdsManager.showRewardedAds(activity, new AdsInterface() {
                        @Override
                        public void onAdFailed() {
                            new Handler().postDelayed(() -> {
                                addTimeDialog.dismiss();
                                if (AppConfigs.USER_COUNTRY.equalsIgnoreCase("IR"))
                                    Toast.makeText(activity, "متاسفانه در حال حاضر این امکان وجود ندارد.", Toast.LENGTH_LONG).show();
                                else
                                    Toast.makeText(activity, "Sorry, Can`t increase connection time", Toast.LENGTH_LONG).show();
                                ServersUtils.IS_ADS_LOADED = false;
                                AppConfigs.logAdsEvent("APPODEAL_AT_FULL", "APPODEAL_AT_FULL_FAILED");
                            }, 500);
                        }

                        @Override
                        public void onAdLoaded(InterstitialAd rewardedInterstitialAd) {
                            // Success step: the listener is told first, then the core's limit is
                            // raised and IS_ADS_LOADED records that the ad succeeded; both
                            // Appodeal paths log success under the same event names.
                            new Handler().postDelayed(() -> {
                                addTimeDialog.dismiss();
                                if (AppConfigs.USER_COUNTRY.equalsIgnoreCase("IR"))
                                    Toast.makeText(activity, "تبریک زمان اتصال شما افزایش یافت", Toast.LENGTH_LONG).show();
                                else
                                    Toast.makeText(activity, "Connection time increased.", Toast.LENGTH_LONG).show();

                                listener.setTimer();
                                V2rayCoreManager.CONNECTION_LIMITATION_TIME = ServersUtils.SUPER_CONNECTION_TIME_LIMIT;
                                ServersUtils.IS_ADS_LOADED = true;
                                AppConfigs.logAdsEvent("APPODEAL_AT_FULL", "APPODEAL_AT_EARNED");
                            }, 500);
                        }
                    }, "boost_speed_ads", false);
                }
            };
        } else
            adsCallback = new AdsInterface() {
                @Override
                public void onAdFailed() {
                    new Handler().postDelayed(() -> {
                        addTimeDialog.dismiss();
                        if (AppConfigs.USER_COUNTRY.equalsIgnoreCase("IR"))
                            Toast.makeText(activity, "متاسفانه در حال حاضر این امکان وجود ندارد.", Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(activity, "Sorry, Can`t increase connection time", Toast.LENGTH_LONG).show();
                        ServersUtils.IS_ADS_LOADED = false;
                        AppConfigs.logAdsEvent("APPODEAL_AT_FULL", "APPODEAL_AT_FULL_FAILED");
                    }, 500);
                }

                @Override
                public void onAdLoaded(InterstitialAd rewardedInterstitialAd) {
                    // Same flow as the rewarded branch, but it shows an interstitial ad; the
                    // success callback still grants the full extra time.
                    AppoDealAdsManager.showInterstitialAds(activity, new AdsInterface() {
                        @Override
                        public void onAdFailed() {
                            new Handler().postDelayed(() -> {
                                addTimeDialog.dismiss();
                                if (AppConfigs.USER_COUNTRY.equalsIgnoreCase("IR"))
                                    Toast.makeText(activity, "متاسفانه در حال حاضر این امکان وجود ندارد.", Toast.LENGTH_LONG).show();
                                else
                                    Toast.makeText(activity, "Sorry, Can`t increase connection time", Toast.LENGTH_LONG).show();
                                ServersUtils.IS_ADS_LOADED = false;
                                AppConfigs.logAdsEvent("APPODEAL_AT_FULL", "APPODEAL_AT_FULL_FAILED");
                            }, 500);
                        }

                        @Override
                        public void onAdLoaded(InterstitialAd rewardedInterstitialAd) {
                            new Handler().postDelayed(() -> {
                                addTimeDialog.dismiss();
                                if (AppConfigs.USER_COUNTRY.equalsIgnoreCase("IR"))
                                    Toast.makeText(activity, "تبریک زمان اتصال شما افزایش یافت", Toast.LENGTH_LONG).show();
                                else
                                    Toast.makeText(activity, "Connection time increased.", Toast.LENGTH_LONG).show();

                                listener.setTimer();
                                V2rayCoreManager.CONNECTION_LIMITATION_TIME = ServersUtils.SUPER_CONNECTION_TIME_LIMIT;
                                ServersUtils.IS_ADS_LOADED = true;
                                AppConfigs.logAdsEvent("APPODEAL_AT_FULL", "APPODEAL_AT_EARNED");
                            }, 500);
                        }
                    }, "full_add_time_reward", false);
                }
            };
        // Nothing is shown to the user from Appodeal until this init reports back through
        // adsCallback.
        AppoDealAdsManager.init(activity, adsCallback);

        // The offer sheet is swapped for the loader right after the ad request starts; the loader
        // is closed only by one of the callbacks.
        alertDialog.dismiss();
        addTimeDialog.show();
    }

    /**
     * On Admob, the rewarded path grants time inside the reward callback, while the interstitial
     * path grants it when the ad finishes showing.
     */
    private void showAds(Activity activity, int id, SetTimerListener listener) {
        AddTimeDialog addTimeDialog;
        try {
            addTimeDialog = new AddTimeDialog(activity);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        if (id == 0) {
            new AdmobRewardedInterstitialAds(activity, "boost_speed_ads", false, new AdmobRewardedInterstitialAds.RewardedInterstitialAdListener() {
                @Override
                public void onRewardedInterstitialAdLoaded(boolean isLoaded, RewardedInterstitialAd rewardedInterstitialAd) {
                    // The loader is closed before checking the result, so it never stays up
                    // whatever the outcome.
                    addTimeDialog.dismiss();
                    // When the rewarded ad fails to load, the else branch calls showAds again with
                    // id 1. That call builds and shows a new loader, dismisses the already hidden
                    // sheet again and requests the interstitial instead.
                    if (isLoaded) {
                        // Time is granted only when the reward callback fires, so leaving the ad
                        // before earning the reward keeps the old limit.
                        rewardedInterstitialAd.show(activity, rewardItem -> {
                            if (AppConfigs.USER_COUNTRY.equalsIgnoreCase("IR"))
                                Toast.makeText(activity, "تبریک زمان اتصال شما افزایش یافت", Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(activity, "Connection time increased.", Toast.LENGTH_LONG).show();
                            listener.setTimer();
                            V2rayCoreManager.CONNECTION_LIMITATION_TIME = ServersUtils.SUPER_CONNECTION_TIME_LIMIT;
                            ServersUtils.IS_ADS_LOADED = true;
                            AppConfigs.logAdsEvent("REWARDED_TIME", "REWARDED_TIME_EARNED");
                        });
                    } else {
                        // fall back to the interstitial ad
                        showAds(activity, 1, listener);
                        AppConfigs.logAdsEvent("REWARDED_TIME", "REWARDED_TIME_FAILED");
                    }
                }

                // Nothing happens here; the reward callback above is the only place the rewarded
                // path grants time.
                @Override
                public void onRewardedInterstitialAdShowDone(boolean isDone) {

                }
            });
        } else {
            new AdmobInterstitialAds(activity, activity, "full_add_time_reward", false, new AdmobInterstitialAds.InterstitialAdListener() {
                @Override
                public void onInterstitialAdLoaded(boolean isLoaded, InterstitialAd interstitialAd) {
                    addTimeDialog.dismiss();
                    // Loading alone grants nothing; time is added in onInterstitialAdShowDone once
                    // the ad has been shown.
                    if (isLoaded)
                        interstitialAd.show(activity);
                    else {
                        if (AppConfigs.USER_COUNTRY.equalsIgnoreCase("IR"))
                            Toast.makeText(activity, "متاسفانه در حال حاضر این امکان وجود ندارد.", Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(activity, "Sorry, Can`t increase connection time", Toast.LENGTH_LONG).show();
                        ServersUtils.IS_ADS_LOADED = false;
                        AppConfigs.logAdsEvent("REWARDED_TIME_FULL", "REWARDED_TIME_FULL_FAILED");
                    }
                }

                @Override
                public void onInterstitialAdShowDone() {
                    // Time is granted as soon as the interstitial finishes, without any reward
                    // check.
                    if (AppConfigs.USER_COUNTRY.equalsIgnoreCase("IR"))
                        Toast.makeText(activity, "تبریک زمان اتصال شما افزایش یافت", Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(activity, "Connection time increased.", Toast.LENGTH_LONG).show();

                    listener.setTimer();
                    V2rayCoreManager.CONNECTION_LIMITATION_TIME = ServersUtils.SUPER_CONNECTION_TIME_LIMIT;
                    ServersUtils.IS_ADS_LOADED = true;
                    AppConfigs.logAdsEvent("REWARDED_TIME_FULL", "REWARDED_TIME_FULL_EARNED");
                }
            });
        }
        // Runs right after the ad request is made, so the loader is on screen while Admob loads;
        // the listener's addTimeDialog.dismiss() is what hides it.
        alertDialog.dismiss();
        addTimeDialog.show();
    }


}
