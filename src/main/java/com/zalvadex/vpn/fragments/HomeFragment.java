/*
 * Drives the VPN home screen: taps on the connect controls become a network and VPN-consent check
 * and a V2Ray start or stop, and the core's connection broadcasts then update the buttons, speeds
 * and a countdown of remaining session time. setFragmentState writes the static
 * VPN_CONNECTION_STATE and LAST_VPN_CONNECTION_STATE, and the last-state value limits one-time
 * work to real transitions. After a connect, testConnection either swaps servers and reconnects or
 * runs an after-connect interstitial. Interstitials also come before opening the server list and
 * before the disconnect confirmation. The receiver is registered from onCreateView and released in
 * onDestroy.
 */
package com.zalvadex.vpn.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.zalvadex.lib.v2ray.V2rayController;
import com.zalvadex.lib.v2ray.core.V2rayCoreManager;
import com.zalvadex.vpn.R;
import com.zalvadex.vpn.ads.AdsServicesWrapper;
import com.zalvadex.vpn.ads.BannerServicesWrapper;
import com.zalvadex.vpn.ads.admob.AdmobInterstitialAds;
import com.zalvadex.vpn.ads.admob.AdmobNativeAds;
import com.zalvadex.vpn.ads.admob.AdmobWrapper;
import com.zalvadex.vpn.ads.custom.CustomBanner;
import com.zalvadex.vpn.dialogs.DisconnectDialog;
import com.zalvadex.vpn.dialogs.GoogleReviewDialog;
import com.zalvadex.vpn.dialogs.ProcessDialog;
import com.zalvadex.vpn.dialogs.TimeLoadingDialog;
import com.zalvadex.vpn.dialogs.UpdateDialog;
import com.zalvadex.vpn.interfaces.ChangeFragmentListener;
import com.zalvadex.vpn.network.NetworkUtils;
import com.zalvadex.vpn.utils.AdsInterface;
import com.zalvadex.vpn.utils.AppConfigs;
import com.zalvadex.vpn.utils.AppoDealAdsManager;
import com.zalvadex.vpn.utils.BlockedAppsUtils;
import com.zalvadex.vpn.utils.CryptoUtils;
import com.zalvadex.vpn.utils.ServersUtils;
import com.bumptech.glide.Glide;
import com.denzcoskun.imageslider.ImageSlider;
import com.denzcoskun.imageslider.constants.ScaleTypes;
import com.denzcoskun.imageslider.interfaces.ItemClickListener;
import com.denzcoskun.imageslider.models.SlideModel;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
    public static final String FRAGMENT_NAME = "HomeFragment";
    private LottieAnimationView ivConnectionAnim, ivConnectionAnim2;
    private ImageView connectButton;
    private TextView tvServerName, tvServerIP, tvConnectionToggle, tvSpeedDown, tvSpeedUp;
    TextView tv_connect_time, tvTimerLimit;
    /**
     * State codes held by VPN_CONNECTION_STATE and LAST_VPN_CONNECTION_STATE. setFragmentState
     * switches on them, so any new state also needs a case there.
     */
    public static final int VPN_DISCONNECTED = 100;
    public static final int VPN_CONNECTED = 101;
    public static final int VPN_CONNECTING = 102;
    /**
     * Static, so the current state outlives a recreated fragment and every click handler reads the
     * same value. setFragmentState writes it at once on the calling thread, before the matching UI
     * change runs on the UI thread.
     */
    public static int VPN_CONNECTION_STATE = VPN_DISCONNECTED;
    /**
     * The last state whose one-time work has run. Comparing against it keeps repeated broadcasts
     * of the same state from reopening the time dialog or logging the connect event again. The
     * receiver also draws the countdown only once this equals VPN_CONNECTED.
     */
    public static int LAST_VPN_CONNECTION_STATE = VPN_DISCONNECTED;
    private ImageView ivServerFlag, signal;
    public static DrawerLayout drawer;
    private ImageSlider imageSlider;
    private View timer_layout;
    private RotateAnimation rotateAnimation;
    private View homeFragmentView;
    private ChangeFragmentListener changeFragmentListener;
    /**
     * Set when the user cancels while connecting. A later CONNECTED broadcast then stops the core
     * instead of testing it, and the delay-test callback abandons its result. Cleared on each new
     * connect attempt.
     */
    private boolean isStopConnectionRequested = false;
    /**
     * Read once in initVariables. Which of the two tokens is non-null picks the TimeLoadingDialog
     * mode: 0 when this one exists, otherwise 1 when the time-reward token exists.
     */
    private JSONObject rewardedInterstitialAdsToken;
    private JSONObject timeInterstitialAdsToken;
    /**
     * Progress dialog shown while an interstitial loads, in mode 1 for the server list and mode 2
     * before disconnect. Each ad callback dismisses it.
     */
    private ProcessDialog processDialog;
    private BroadcastReceiver mainBroadcastReceiver;
    /**
     * Declared as a field initializer because AndroidX requires result launchers to be registered
     * before the fragment is created. Neither consent outcome starts the connection: both return
     * the screen to disconnected, and after a grant the user must tap connect again.
     */
    ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Toast.makeText(requireContext(), "Permission granted please click again on connection button", Toast.LENGTH_SHORT).show();
                    setFragmentState(VPN_DISCONNECTED, "Tap To Connect");
                } else {
                    Toast.makeText(requireContext(), "Permission not granted.", Toast.LENGTH_LONG).show();
                    setFragmentState(VPN_DISCONNECTED, "Permission Error");
                }
            });
    /**
     * True while a delay test is in flight. Each CONNECTED broadcast starts a thread that calls
     * testConnection, and this flag stops a second test from starting.
     */
    private boolean isConnectionUnderTest = false;
    /**
     * True once the delay test has run for the current connection. It is reset on the transition
     * to disconnected, so the next connection is tested again.
     */
    private boolean isConnectionTestFinished = false;
    /**
     * Keeps loadAfterConnectAds from starting a second ad load while one is still pending.
     */
    private boolean isAfterConnectAdsOnRun = false;
    /**
     * True once the after-connect ad flow has ended. After that, loadAfterConnectAds goes straight
     * to the connected state.
     */
    private boolean isAfterConnectAdsLoaded = false;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // homeFragmentView must be assigned before initVariables, because every view lookup and
        // listener there goes through it.
        homeFragmentView = inflater.inflate(R.layout.fragment_home, container, false);
        initVariables();
        return homeFragmentView;
    }

    /**
     * Binds views and listeners, rebuilds the display from the core's current state and registers
     * the connection receiver. It runs on each onCreateView, and the receiver registered here is
     * the one that onDestroy unregisters.
     */
    private void initVariables() {
        // All navigation goes through this listener. The cast throws ClassCastException if the
        // hosting activity does not implement ChangeFragmentListener.
        changeFragmentListener = (ChangeFragmentListener) requireActivity();
        drawer = homeFragmentView.findViewById(R.id.drawer_layout);

        rewardedInterstitialAdsToken = AdsServicesWrapper.getToken("boost_speed_ads", false);
        timeInterstitialAdsToken = AdsServicesWrapper.getToken("full_add_time_reward", false);

        /// share button open share options ///
        homeFragmentView.findViewById(R.id.fh_ib_share).setOnClickListener(view -> {
            try {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // The shared text is the app name followed by UpdateDialog.UPDATE_LINK. A failure
                // to start the share sheet is caught and shown as a toast.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Download Best Free VPN :  " + getResources().getString(R.string.app_name) + " : " + UpdateDialog.UPDATE_LINK);
                shareIntent.setType("text/plain");
                startActivity(shareIntent);
                AppConfigs.logClickEvent("SHARE_HOME");
            } catch (Exception e) {
                NetworkUtils.showToastError(requireActivity(), "Can`t load at this moments.", e.toString());
            }
        });

        /// contact us button open contact us fragment ///
        homeFragmentView.findViewById(R.id.fh_ib_contact).setOnClickListener(view -> {
            try {
                changeFragmentListener.changeFragment(HomeFragment.this, new ContactUsFragment(), "ContactUsFragment", false);
                AppConfigs.logClickEvent("CONTACTUS_HOME");
            } catch (Exception e) {
                NetworkUtils.showToastError(requireActivity(), "Can`t load at this moments.", e.toString());
            }
        });

        /// navigation bar ///
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(requireActivity(), drawer, null, R.string.left_navigation_drawer_open, R.string.left_navigation_drawer_close);
        drawer.addDrawerListener(drawerToggle);
        initLeftNavigationMenuViews();

        ivConnectionAnim = homeFragmentView.findViewById(R.id.fh_iv_connection_anim);
        ivConnectionAnim2 = homeFragmentView.findViewById(R.id.fh_iv_connection_anim2);
        connectButton = homeFragmentView.findViewById(R.id.fh_iv_connect);
        tvConnectionToggle = homeFragmentView.findViewById(R.id.fh_tv_connection_toggle);
        tvServerName = homeFragmentView.findViewById(R.id.fh_tv_server_name);
        tvServerIP = homeFragmentView.findViewById(R.id.fh_tv_server_ip);
        ivServerFlag = homeFragmentView.findViewById(R.id.fh_iv_server_flag);
        signal = homeFragmentView.findViewById(R.id.signal);
        imageSlider = homeFragmentView.findViewById(R.id.image_slider);

        // Must follow the imageSlider lookup, since setSlider writes its slides into that view.
        setSlider();

        tvSpeedDown = homeFragmentView.findViewById(R.id.tv_speed_down);
        tvSpeedUp = homeFragmentView.findViewById(R.id.tv_speed_up);

        tvTimerLimit = homeFragmentView.findViewById(R.id.fh_tv_timer_end);
        // When the user's country code is IR, the timer label is replaced with fixed Persian text
        // instead of the layout's string.
        if (AppConfigs.USER_COUNTRY.equalsIgnoreCase("IR")) {
            tvTimerLimit.setText("زمان باقی مانده از اتصال");
        }
        timer_layout = homeFragmentView.findViewById(R.id.timer_layout);
        tv_connect_time = homeFragmentView.findViewById(R.id.tv_connect_time);
        // Stays hidden until setFragmentState reaches the connected state, which is the only case
        // that makes it visible.
        timer_layout.setVisibility(View.GONE);
        timer_layout.setOnClickListener(v -> {
            try {
                // Uses mode 0 when the boost-speed token exists, otherwise mode 1 when the
                // time-reward token exists. With neither token the tap does nothing. The empty
                // callbacks mean closing the dialog triggers nothing here.
                if (rewardedInterstitialAdsToken != null) {
                    new TimeLoadingDialog(requireActivity(), 0, () -> {

                    });
                } else if (timeInterstitialAdsToken != null) {
                    new TimeLoadingDialog(requireActivity(), 1, () -> {

                    });
                }
            } catch (Exception e) {
                Log.e("ConnectionTimeDialog", e.toString());
            }
        });

        // One turn of 358 degrees around the view's centre, 2000 ms long, repeating forever at
        // constant speed. setFragmentState cancels it on connected and disconnected.
        rotateAnimation = new RotateAnimation(0, 358,
                Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAnimation.setDuration(2000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // Rebuilds the display from the core's real state, since the fragment can be created while
        // a connection is already up. For CONNECTED the last state and both flags are set to done
        // first. As a result setFragmentState skips the time dialog and connect log, and later
        // broadcasts skip the test and the after-connect ad.
        switch (V2rayController.getConnectionState().toString()) {
            case "V2RAY_CONNECTED":
                LAST_VPN_CONNECTION_STATE = VPN_CONNECTED;
                isAfterConnectAdsLoaded = true;
                isConnectionTestFinished = true;
                setFragmentState(VPN_CONNECTED, "Connection Secure");
                break;
            case "V2RAY_CONNECTING":
                setFragmentState(VPN_CONNECTING, "Connecting...");
                break;
            case "V2RAY_DISCONNECTED":
                setFragmentState(VPN_DISCONNECTED, "Not Connected");
                break;
        }
        /// set buttons listener ///
        homeFragmentView.findViewById(R.id.connect_layout).setOnClickListener(v -> {
            if (VPN_CONNECTION_STATE == VPN_CONNECTED) {
                loadBeforeDisconnectAds();
            } else if (VPN_CONNECTION_STATE == VPN_CONNECTING) {
                new DisconnectDialog(requireActivity(), () -> {
                    isStopConnectionRequested = true;
                    stopConnection();
                });
            } else {
                try {
                    if (AdmobWrapper.interstitialAdBeforeConnect != null) {
                        AdmobWrapper.interstitialAdBeforeConnect.show(requireActivity());
                    } else {  /// connect
                        isStopConnectionRequested = false;
                        prepareConnection();
                    }
                } catch (Exception e) {
                    isStopConnectionRequested = false;
                    prepareConnection();
                }
            }
        });
        // Same handling as the connect_layout click, so the label and the button behave
        // identically. A change to one should be mirrored in the other.
        tvConnectionToggle.setOnClickListener(v -> {
            if (VPN_CONNECTION_STATE == VPN_CONNECTED) {
                loadBeforeDisconnectAds();
            } else if (VPN_CONNECTION_STATE == VPN_CONNECTING) {
                new DisconnectDialog(requireActivity(), () -> {
                    isStopConnectionRequested = true;
                    stopConnection();
                });
            } else {
                try {
                    if (AdmobWrapper.interstitialAdBeforeConnect != null) {
                        AdmobWrapper.interstitialAdBeforeConnect.show(requireActivity());
                    } else {  /// connect
                        isStopConnectionRequested = false;
                        prepareConnection();
                    }
                } catch (Exception e) {
                    isStopConnectionRequested = false;
                    prepareConnection();
                }
            }
        });

        // While connected, opening the server list first runs an interstitial under the
        // main_open_servers_list placement behind the progress dialog. In any other state the list
        // opens directly.
        homeFragmentView.findViewById(R.id.fh_ll_servers_list).setOnClickListener(v -> {
            if (VPN_CONNECTION_STATE == VPN_CONNECTED) {
                if (AppConfigs.AD_SYSTEM.equalsIgnoreCase("appodeal")) {
                    processDialog.show(1);
                    // On the Appodeal path the list opens 500 ms after the ad either reports
                    // loaded or fails. The outer onAdFailed takes no action.
                    AppoDealAdsManager.init(getContext(), new AdsInterface() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            AppoDealAdsManager.showInterstitialAds(getActivity(), new AdsInterface() {
                                @Override
                                public void onAdLoaded(InterstitialAd interstitialAd) {
                                    new Handler().postDelayed(() -> {
                                        processDialog.dismiss();
                                        changeFragmentListener.changeFragment(HomeFragment.this, new ServersFragment(), "ServersFragment", false);
                                    }, 500);
                                }

                                @Override
                                public void onAdFailed() {
                                    new Handler().postDelayed(() -> {
                                        processDialog.dismiss();
                                        changeFragmentListener.changeFragment(HomeFragment.this, new ServersFragment(), "ServersFragment", false);
                                    }, 500);
                                }
                            }, "main_open_servers_list", false);
                        }

                        @Override
                        public void onAdFailed() {
                        }
                    });

                } else {
                    processDialog.show(1);
                    // On the AdMob path, showStatus true means a ad is ready: it is shown, and the
                    // list opens from onInterstitialAdShowDone. False opens the list at once.
                    new AdmobInterstitialAds(requireContext(), requireActivity(), "main_open_servers_list", false, new AdmobInterstitialAds.InterstitialAdListener() {
                        @Override
                        public void onInterstitialAdLoaded(boolean showStatus, InterstitialAd interstitialAd) {
                            processDialog.dismiss();
                            if (showStatus) {
                                interstitialAd.show(requireActivity());
                            } else {
                                changeFragmentListener.changeFragment(HomeFragment.this, new ServersFragment(), "ServersFragment", false);
                            }
                        }

                        @Override
                        public void onInterstitialAdShowDone() {
                            processDialog.dismiss();
                            changeFragmentListener.changeFragment(HomeFragment.this, new ServersFragment(), "ServersFragment", false);
                        }
                    });
                }
            } else {
                changeFragmentListener.changeFragment(HomeFragment.this, new ServersFragment(), "ServersFragment", false);
            }
            // Logged on every tap, whichever branch was taken.
            AppConfigs.logClickEvent("SERVER_LIST");
        });
        updateServerInfo();
        // Registered statically with ServersFragment. Picking a server refreshes the card and, if
        // a connection is up or in progress, stops it. The disconnected state is then applied
        // again 200 ms later.
        ServersFragment.setChangeServerListener(() -> {
            updateServerInfo();
            if (VPN_CONNECTION_STATE != VPN_DISCONNECTED) {
                stopConnection();
                try {
                    new Handler().postDelayed(() -> setFragmentState(VPN_DISCONNECTED, "Not Connected"), 200);
                } catch (Exception ignored) {
                }
            }
        });

        // Created after the listeners above are attached. Those handlers read this field only when
        // a tap happens, by which point it is set.
        processDialog = new ProcessDialog(requireActivity());

        /// native ads ///
        if (AdmobWrapper.admobNativeAds != null && AdmobWrapper.nativeAds != null) {
            AdmobNativeAds.populateUnifiedNativeAdView(getActivity(), AdmobWrapper.nativeAds, homeFragmentView.findViewById(R.id.fh_native_ads_holder));
        }

        /// custom banner ///
        new CustomBanner(requireActivity(), homeFragmentView.findViewById(R.id.fh_custom_banner_ads));

        /// init google review dialog ///
        new GoogleReviewDialog(requireContext(), requireActivity());

        // Handles each connection-info broadcast from the core. The speed labels are set first,
        // then the STATE extra picks the action. A missing extra or a parse failure is swallowed,
        // so a malformed broadcast changes nothing beyond what was already set.
        mainBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    tvSpeedUp.setText(intent.getExtras().getString("UPLOAD_SPEED"));
                    tvSpeedDown.setText(intent.getExtras().getString("DOWNLOAD_SPEED"));
                    switch (intent.getExtras().getSerializable("STATE").toString()) {
                        case "V2RAY_CONNECTED":
                            // After a cancel, a CONNECTED broadcast stops the core. Otherwise each
                            // broadcast starts a background thread, and testConnection's flags
                            // decide whether a new test runs.
                            if (isStopConnectionRequested) {
                                stopConnection();
                            } else {
                                new Thread(() -> testConnection()).start();
                            }
                            // Drawn only after setFragmentState has recorded the connected
                            // transition. Elapsed hours, minutes and seconds are subtracted from
                            // CONNECTION_LIMITATION_TIME, read as seconds. One minute is borrowed
                            // when seconds go negative and one hour when minutes do.
                            if (LAST_VPN_CONNECTION_STATE == VPN_CONNECTED) {
                                // Example: a limit of 3600 gives cHour 1 and cMinute 0. With 0 h
                                // 10 m 15 s elapsed, cMinute becomes -1 - 10 = -11 and s becomes
                                // 59 - 15 = 44. The minute borrow then gives cHour 0 and cMinute
                                // 49, shown as 00 : 49 : 44.
                                int cHour = V2rayCoreManager.CONNECTION_LIMITATION_TIME / (60 * 60); // limit hours
                                int cMinute = (V2rayCoreManager.CONNECTION_LIMITATION_TIME % (60 * 60)) / 60; // limit minutes
                                int h = Integer.parseInt(intent.getExtras().getSerializable("HOURS").toString()); // current hour
                                int m = Integer.parseInt(intent.getExtras().getSerializable("MINUTES").toString()); // current minute
                                int s = Integer.parseInt(intent.getExtras().getSerializable("SECONDS").toString()); // current second
                                cHour = cHour - h; // left hour
                                cMinute = (cMinute - 1) - m; // left minute
                                s = (60 - 1) - s; // left second
                                if (s < 0) {
                                    cMinute = cMinute - 1;
                                    s = 60 + s;
                                }
                                if (cMinute < 0) {
                                    cHour = cHour - 1;
                                    cMinute = 60 + cMinute;
                                }
                                tv_connect_time.setText(String.format("%02d : %02d : %02d", cHour, cMinute, s));
                            }
                            break;
                        case "V2RAY_CONNECTING":
                            // Ignored after a cancel, so the screen does not return to connecting
                            // while the stop is pending.
                            if (!isStopConnectionRequested) {
                                setFragmentState(VPN_CONNECTING, "Connecting...");
                            }
                            break;
                        case "V2RAY_DISCONNECTED":
                            setFragmentState(VPN_DISCONNECTED, "Not Connected");
                            break;
                    }
                } catch (Exception ignored) {
                }
            }
        };

        // Registered as not exported, so only broadcasts from within the app reach the receiver.
        // The action constant comes from the library's AppConfigs, not from the app class of the
        // same name.
        ContextCompat.registerReceiver(requireActivity(), mainBroadcastReceiver, new IntentFilter(com.zalvadex.lib.v2ray.utils.AppConfigs.V2RAY_CONNECTION_INFO), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /// set slider images ///
    private void setSlider() {
        // Builds one slide per remote banner, or a single placeholder slide when the banner list
        // is null.
        ArrayList<SlideModel> slideModels = new ArrayList<>();
        if (BannerServicesWrapper.getBanners() != null) {
            for (int i = 0; i < BannerServicesWrapper.getBanners().size(); i++) {
                JSONObject jsonBanner = BannerServicesWrapper.getBanners().get(i);
                try {
                    // A title that is missing or stored as the text "null" becomes a null caption.
                    // A JSONException here is rethrown and aborts initVariables.
                    slideModels.add(new SlideModel(jsonBanner.optString("img_url"), jsonBanner.optString("title", "null").equalsIgnoreCase("null") ? null : jsonBanner.getString("title"), ScaleTypes.CENTER_CROP));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        } else {
            slideModels.add(new SlideModel(R.drawable.placeholder, null, ScaleTypes.CENTER_CROP));
        }
        imageSlider.setImageList(slideModels);
        // The tapped index is looked up in the same banner list. A url of "share" opens a share
        // sheet and any other url opens as a link. With no banner list, the placeholder slide
        // opens the telegram_channel link from APP_DATA.
        imageSlider.setItemClickListener(new ItemClickListener() { // on item click listener
            @Override
            public void onItemSelected(int i) {
                if (BannerServicesWrapper.getBanners() != null) {
                    try {
                        if (BannerServicesWrapper.getBanners().get(i).getString("url").equalsIgnoreCase("share")) {
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "Download " + getResources().getString(R.string.app_name) + " : " + UpdateDialog.UPDATE_LINK);
                            shareIntent.setType("text/plain");
                            startActivity(shareIntent);
                            AppConfigs.logClickEvent("SHARE_BANNER");
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(BannerServicesWrapper.getBanners().get(i).getString("url")));
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        // A banner without a url key throws JSONException, which is shown as a
                        // toast instead of crashing.
                        NetworkUtils.showToastError(requireActivity(), "Can`t load at this moments.", e.toString());
                    }

                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(AppConfigs.APP_DATA.getString("telegram_channel")));
                        startActivity(intent);
                    } catch (Exception e) {
                        NetworkUtils.showToastError(requireActivity(), "Can`t load at this moments.", e.toString());
                    }
                }
            }

            @Override
            public void doubleClick(int i) {
            }
        });
    }

    /// left navigation view init ///
    private void initLeftNavigationMenuViews() {
        // A single button toggles the left drawer according to whether it is open.
        homeFragmentView.findViewById(R.id.fh_ib_drawer).setOnClickListener(v -> {
            if (drawer.isDrawerOpen(Gravity.LEFT)) {
                drawer.closeDrawer(Gravity.LEFT);
            } else {
                drawer.openDrawer(Gravity.LEFT);
            }
        });

        homeFragmentView.findViewById(R.id.cnl_iv_close).setOnClickListener(v -> {
            if (drawer.isDrawerOpen(Gravity.LEFT)) {
                drawer.closeDrawer(Gravity.LEFT);
            }
        });

        homeFragmentView.findViewById(R.id.cnl_ll_share).setOnClickListener(view -> {
            // The drawer is closed before the share sheet opens, so it is not left open behind the
            // sheet.
            drawer.closeDrawer(Gravity.LEFT);
            try {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Download " + getResources().getString(R.string.app_name) + " : " + UpdateDialog.UPDATE_LINK);
                shareIntent.setType("text/plain");
                startActivity(shareIntent);
                AppConfigs.logClickEvent("SHARE_SIDE_BAR");
            } catch (Exception e) {
                NetworkUtils.showToastError(requireActivity(), "Can`t load at this moments.", e.toString());
            }
        });
        homeFragmentView.findViewById(R.id.cnl_ll_rate_us).setOnClickListener(view -> {
            try {
                // Opens the store page through the market: scheme. If no app handles it,
                // startActivity throws and a toast is shown instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=v2rayvpn.zalvadex.freevpn.proxy")));
                AppConfigs.logClickEvent("RATE_US_SIDE_BAR");
            } catch (Exception e) {
                NetworkUtils.showToastError(requireActivity(), "Can`t load at this moments.", e.toString());
            }
        });
        homeFragmentView.findViewById(R.id.cnl_ll_privacy_policies).setOnClickListener(view -> {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The link is read from APP_DATA at tap time. A missing privacy_policies_url key
                // throws and ends in the toast.
                intent.setData(Uri.parse(AppConfigs.APP_DATA.getString("privacy_policies_url")));
                startActivity(intent);
            } catch (Exception e) {
                NetworkUtils.showToastError(requireActivity(), "Can`t load at this moments.", e.toString());
            }
        });
        homeFragmentView.findViewById(R.id.cnl_ll_setting).setOnClickListener(view -> {
            // Logged after the fragment change is requested, in the same order as the other menu
            // actions.
            changeFragmentListener.changeFragment(HomeFragment.this, new SettingsFragment(), "SettingsFragment", false);
            AppConfigs.logClickEvent("SETTINGS_MENU");
        });
        homeFragmentView.findViewById(R.id.cnl_ll_contact_us).setOnClickListener(view -> {
            changeFragmentListener.changeFragment(HomeFragment.this, new ContactUsFragment(), "ContactUsFragment", false);
        });
        homeFragmentView.findViewById(R.id.cnl_ll_about_us).setOnClickListener(v -> {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(AppConfigs.APP_DATA.getString("telegram_channel")));
                startActivity(intent);
            } catch (Exception e) {
                NetworkUtils.showToastError(requireActivity(), "Can`t load at this moments.", e.toString());
            }
        });
    }

    /**
     * Starts a connect attempt: shows connecting, stops any running core, then checks the network
     * and VPN consent before starting.
     */
    private void prepareConnection() {
        setFragmentState(VPN_CONNECTING, "Checking Network...");
        // stopConnection also sets disconnected. After this line the screen shows disconnected
        // until a CONNECTING broadcast arrives or a later step sets another state.
        stopConnection();
        if (NetworkUtils.isNetworkConnected(requireContext())) {
            // VpnService.prepare returns null when the app already holds VPN consent. Otherwise
            // the returned intent asks the user, and the launcher's callback handles the answer.
            Intent permissionIntent = VpnService.prepare(requireContext());
            if (permissionIntent != null) {
                activityResultLauncher.launch(permissionIntent);
            } else {
                startConnection();
            }
        } else {
            Toast.makeText(requireContext(), "no internet access", Toast.LENGTH_SHORT).show();
            setFragmentState(VPN_DISCONNECTED, "No Internet");
        }
    }

    private void startConnection() {
        try {
            // Per-app exclusions come from the blockedAppList preferences, looked up under the
            // keys "0", "1" and so on up to the entry count. For example, two entries are read
            // from "0" and "1". The remote list is then appended. An error here is only logged,
            // and the connection starts with whatever was collected.
            SharedPreferences myPrefs = requireContext().getSharedPreferences("blockedAppList", Context.MODE_PRIVATE);
            ArrayList<String> blockedArrayList = new ArrayList<>();
            try {
                Map<String, ?> map = myPrefs.getAll();
                for (int i = 0; i < map.size(); i++) {
                    blockedArrayList.add(String.valueOf(map.get(String.valueOf(i))));
                }
                blockedArrayList.addAll(BlockedAppsUtils.REMOTE_BLOCKED_APPS);
            } catch (Exception ex) {
                Log.e("Blocked_Apps_Exception", ex.toString());
            }

            // The server config is stored Base64-encoded and is decoded before it goes to the core
            // with the server title. A missing key or a failed start falls into stopConnection.
            String config = CryptoUtils.Base64Decode(ServersUtils.SELECTED_SERVER.getString("vpn_server_config"));
            V2rayController.StartV2ray(requireContext().getApplicationContext(), ServersUtils.SELECTED_SERVER.getString("vpn_server_en_title"), config, blockedArrayList);
        } catch (Exception ignored) {
            stopConnection();
        }
    }

    /**
     * Stops the core and sets disconnected at once, without waiting for the core's DISCONNECTED
     * broadcast. Cancels, retries and server changes all use this path.
     */
    private void stopConnection() {
        V2rayController.StopV2ray(requireContext().getApplicationContext());
        setFragmentState(VPN_DISCONNECTED, "Not Connected");
    }

    @Override
    public void onResume() {
        // Refreshes the server card, so a server picked on the server list shows when the user
        // returns here.
        updateServerInfo();
        super.onResume();
    }

    /**
     * Runs on a background thread started by the receiver. With AUTO_SELECT_SERVER_ON_TIMEOUT on,
     * the first call per connection measures the server delay. A result containing "-1" stops and
     * switches servers, while any other or a null result moves on to the after-connect ad. With
     * the option off, the ad flow is posted to the UI thread.
     */
    private void testConnection() {
        try {
            if (ServersUtils.AUTO_SELECT_SERVER_ON_TIMEOUT) {
                // A test already in flight makes further calls return without effect.
                if (isConnectionUnderTest) {
                    return;
                }
                if (!isConnectionTestFinished) {
                    isConnectionUnderTest = true;
                    setFragmentState(VPN_CONNECTING, "Testing Connection...");
                    V2rayController.getConnectedV2rayServerDelay(requireContext(), result -> {
                        // A cancel during the test marks it finished and skips the result. The
                        // cancel handler has already called stopConnection.
                        if (isStopConnectionRequested) {
                            isConnectionUnderTest = false;
                            isConnectionTestFinished = true;
                            return;
                        }
                        if (result != null) {
                            if (result.contains("-1")) {
                                stopConnection();
                                changeServerAndReconnect();
                            } else {
                                loadAfterConnectAds();
                            }
                        } else {
                            loadAfterConnectAds();
                        }
                        isConnectionUnderTest = false;
                        isConnectionTestFinished = true;
                    });
                } else {
                    // Already tested: once its ad flow has ended, loadAfterConnectAds goes
                    // straight to the connected state.
                    loadAfterConnectAds();
                }
            } else {
                requireActivity().runOnUiThread(this::loadAfterConnectAds);
            }
        } catch (Exception e) {
            // Any exception while starting the test shows a toast and stops the connection, both
            // on the UI thread.
            requireActivity().runOnUiThread(() -> {
                Toast.makeText(requireContext(), "Could`nt check connection!", Toast.LENGTH_SHORT).show();
                stopConnection();
            });
        }
    }

    /**
     * Switches SELECTED_SERVER through ServersUtils.ChangeSelectedServer and shows Changing
     * Server. The card is refreshed now and again 200 ms later, and prepareConnection runs after
     * 1200 ms. On failure it stops and tells the user.
     */
    private void changeServerAndReconnect() {
        try {
            Toast.makeText(requireContext(), "Changing server...", Toast.LENGTH_LONG).show();
            setFragmentState(VPN_CONNECTING, "Changing Server..");
            ServersUtils.ChangeSelectedServer();
            updateServerInfo();
            new Handler().postDelayed(this::updateServerInfo, 200);
            new Handler().postDelayed(this::prepareConnection, 1200);
        } catch (Exception e) {
            stopConnection();
            Toast.makeText(requireContext(), "Internet or server error.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fills the server card from SELECTED_SERVER. The first missing key is logged, and the fields
     * after it keep their old values.
     */
    private void updateServerInfo() {
        try {
            tvServerName.setText(ServersUtils.SELECTED_SERVER.getString("vpn_server_en_title"));
            // Shows the app icon until Glide finishes loading the flag image from the
            // vpn_server_flag URL.
            ivServerFlag.setImageResource(R.drawable.icon512);
            Glide.with(requireActivity())
                    .load(ServersUtils.SELECTED_SERVER.getString("vpn_server_flag")).into(ivServerFlag);
            // Signal code "a" maps to one bar and "b" to two. Any other value, including an
            // unexpected one, shows three bars.
            switch (ServersUtils.SELECTED_SERVER.getString("vpn_server_signal")) {
                case "a":
                    signal.setImageResource(R.drawable.signal_1);
                    break;
                case "b":
                    signal.setImageResource(R.drawable.signal_2);
                    break;
                default:
                    signal.setImageResource(R.drawable.signal_3);
                    break;
            }
            tvServerIP.setText(ServersUtils.SELECTED_SERVER.getString("vpn_server_ip"));
        } catch (Exception e) {
            Log.e("updateServerInfo", e.toString());
        }
    }

    /// change fragment states ///
    private void setFragmentState(int state, String text) {
        // The state is written on the caller's thread while the drawing is posted to the UI
        // thread, so handlers see the new state before the screen changes. The text argument is
        // not used in the drawing, since labels come from string resources. If the fragment is
        // detached, requireActivity throws and the update is dropped.
        VPN_CONNECTION_STATE = state;
        try {
            requireActivity().runOnUiThread(() -> {
                switch (state) {
                    case VPN_CONNECTED:
                        if (rotateAnimation != null) {
                            rotateAnimation.cancel();
                        }
                        // The connected look is applied on every call, so repeated CONNECTED
                        // broadcasts keep the button, label and timer row in place.
                        connectButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_connected));
                        ivConnectionAnim.setVisibility(View.GONE);
                        ivConnectionAnim2.setVisibility(View.INVISIBLE);
                        tvConnectionToggle.setText(getResources().getString(R.string.Connected));
                        tvConnectionToggle.setTextColor(getResources().getColor(R.color.green));
                        timer_layout.setVisibility(View.VISIBLE);
                        // Runs only on the first connected state of a session. It opens the time
                        // dialog, mode 0 or 1 chosen as for the timer tap, and logs the connect
                        // event.
                        if (LAST_VPN_CONNECTION_STATE != VPN_CONNECTED) {
                            LAST_VPN_CONNECTION_STATE = VPN_CONNECTED;
                            try {
                                if (rewardedInterstitialAdsToken != null) {
                                    new TimeLoadingDialog(requireActivity(), 0, () -> {
                                    });
                                } else if (timeInterstitialAdsToken != null) {
                                    new TimeLoadingDialog(requireActivity(), 1, () -> {
                                    });
                                }
                            } catch (Exception e) {
                                Log.e("ConnectionTimeDialog", e.toString());
                            }
                            AppConfigs.logConnectionEvent("VPN_CONNECTED", "v2rayvpn.zalvadex.freevpn.proxy");
                        }
                        break;
                    case VPN_CONNECTING:
                        // The animations and label change run only on entering connecting. The
                        // button image and hidden timer row are set on every call.
                        if (LAST_VPN_CONNECTION_STATE != VPN_CONNECTING) {
                            LAST_VPN_CONNECTION_STATE = VPN_CONNECTING;
                            ivConnectionAnim.setVisibility(View.VISIBLE);
                            ivConnectionAnim2.setVisibility(View.VISIBLE);
                            // Each new attempt, including an automatic server change, resets the
                            // countdown's limit to NORMAL_CONNECTION_TIME_LIMIT.
                            V2rayCoreManager.CONNECTION_LIMITATION_TIME = ServersUtils.NORMAL_CONNECTION_TIME_LIMIT;
                            tvConnectionToggle.setText(getResources().getString(R.string.PleaseWait));
                            tvConnectionToggle.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                        }
                        timer_layout.setVisibility(View.GONE);
                        connectButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_connecting));
                        break;
                    case VPN_DISCONNECTED:
                        // Leaving a session clears the ad and test flags, so the next connection
                        // runs the delay test and the after-connect ad again.
                        if (LAST_VPN_CONNECTION_STATE != VPN_DISCONNECTED) {
                            LAST_VPN_CONNECTION_STATE = VPN_DISCONNECTED;
                            isAfterConnectAdsLoaded = false;
                            isConnectionTestFinished = false;
                        }
                        if (rotateAnimation != null) {
                            rotateAnimation.cancel();
                        }
                        tvConnectionToggle.setText(getResources().getString(R.string.disconnected));
                        tvConnectionToggle.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                        connectButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_disconnected));
                        ivConnectionAnim.setVisibility(View.GONE);
                        ivConnectionAnim2.setVisibility(View.INVISIBLE);
                        timer_layout.setVisibility(View.GONE);
                        // Resets the countdown text, so a stale value is not shown when the timer
                        // row next appears.
                        tv_connect_time.setText("00 : 00 : 00");
                        break;
                }
            });
        } catch (Exception ignored) {

        }
    }

    /**
     * Shows connected directly once the ad flow has ended. Otherwise it starts the flow under the
     * main_after_connect placement, unless one is already running. Every completion path sets both
     * flags and then the connected state.
     */
    private void loadAfterConnectAds() {
        if (isAfterConnectAdsLoaded) {
            setFragmentState(VPN_CONNECTED, "Connection Secure");
        } else {
            if (!isAfterConnectAdsOnRun) {
                Log.e("loadAfterConnectAds", "step 1");
                isAfterConnectAdsOnRun = true;
                if (AppConfigs.AD_SYSTEM.equalsIgnoreCase("appodeal")) {
                    // On the Appodeal path, connected is shown 500 ms after the ad either reports
                    // loaded or fails. The outer onAdFailed takes no action, so
                    // isAfterConnectAdsOnRun stays set in that case.
                    AppoDealAdsManager.init(getContext(), new AdsInterface() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            AppoDealAdsManager.showInterstitialAds(getActivity(), new AdsInterface() {
                                @Override
                                public void onAdLoaded(InterstitialAd interstitialAd) {
                                    new Handler().postDelayed(() -> {
                                        isAfterConnectAdsOnRun = false;
                                        isAfterConnectAdsLoaded = true;
                                        setFragmentState(VPN_CONNECTED, "Connection Secure");
                                    }, 500);
                                }

                                @Override
                                public void onAdFailed() {
                                    new Handler().postDelayed(() -> {
                                        isAfterConnectAdsOnRun = false;
                                        isAfterConnectAdsLoaded = true;
                                        setFragmentState(VPN_CONNECTED, "Connection Secure");
                                    }, 500);
                                }
                            }, "main_after_connect", false);
                        }

                        @Override
                        public void onAdFailed() {

                        }
                    });

                } else {
                    // On the AdMob path a ready ad is shown, and connected follows from
                    // onInterstitialAdShowDone. With no ad ready, connected is shown at once.
                    new AdmobInterstitialAds(requireContext(), requireActivity(), "main_after_connect", false, new AdmobInterstitialAds.InterstitialAdListener() {
                        @Override
                        public void onInterstitialAdLoaded(boolean showStatus, InterstitialAd interstitialAd) {
                            if (showStatus) {
                                interstitialAd.show(requireActivity());
                            } else {
                                isAfterConnectAdsOnRun = false;
                                isAfterConnectAdsLoaded = true;
                                setFragmentState(VPN_CONNECTED, "Connection Secure");
                            }
                        }

                        @Override
                        public void onInterstitialAdShowDone() {
                            isAfterConnectAdsOnRun = false;
                            isAfterConnectAdsLoaded = true;
                            setFragmentState(VPN_CONNECTED, "Connection Secure");
                        }
                    });
                }
            }
        }
    }

    /**
     * Shows the progress dialog in mode 2 and runs an interstitial under main_before_disconnect.
     * Only after that does it open DisconnectDialog, whose confirm callback calls stopConnection.
     */
    private void loadBeforeDisconnectAds() {
        processDialog.show(2);
        if (AppConfigs.AD_SYSTEM.equalsIgnoreCase("appodeal")) {
            AppoDealAdsManager.init(getContext(), new AdsInterface() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    AppoDealAdsManager.showInterstitialAds(getActivity(), new AdsInterface() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            // Appodeal path: the dialog closes and the confirmation opens 500 ms
                            // after the ad reports loaded or fails.
                            new Handler().postDelayed(() -> {
                                processDialog.dismiss();
                                new DisconnectDialog(requireActivity(), () -> {
                                    stopConnection();
                                });
                            }, 500);
                        }

                        @Override
                        public void onAdFailed() {
                            new Handler().postDelayed(() -> {
                                processDialog.dismiss();
                                new DisconnectDialog(requireActivity(), () -> {
                                    stopConnection();
                                });
                            }, 500);
                        }
                    }, "main_before_disconnect", false);
                }

                @Override
                public void onAdFailed() {

                }
            });

        } else {
            new AdmobInterstitialAds(requireContext(), requireActivity(), "main_before_disconnect", false, new AdmobInterstitialAds.InterstitialAdListener() {
                @Override
                public void onInterstitialAdLoaded(boolean showStatus, InterstitialAd interstitialAd) {
                    // AdMob path: a ready ad is shown and the confirmation follows from
                    // onInterstitialAdShowDone. With no ad ready, the confirmation opens at once.
                    processDialog.dismiss();
                    if (showStatus) {
                        interstitialAd.show(requireActivity());
                    } else {
                        new DisconnectDialog(requireActivity(), () -> {
                            stopConnection();
                        });
                    }
                }

                @Override
                public void onInterstitialAdShowDone() {
                    processDialog.dismiss();
                    new DisconnectDialog(requireActivity(), () -> {
                        stopConnection();
                    });
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Releases the receiver registered in initVariables, on the same activity it was
        // registered with.
        requireActivity().unregisterReceiver(mainBroadcastReceiver);
        super.onDestroy();
    }
}
