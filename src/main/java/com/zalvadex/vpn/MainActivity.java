/*
 * Hosts the app's fragments in one container and drives startup. onCreate requests ad consent,
 * then initVariables fetches app data. When that finishes, onApiJobFinished starts attribution,
 * shows a splash interstitial and preloads later ads, and loadHomeFragment then adds HomeFragment
 * as the main fragment. changeFragment stacks fragments on the back stack and remembers which name
 * counts as main. backFragment and onBackPressed pop that stack until the main fragment is on top,
 * then open an ExitDialog. The fragmentManager field is only set in initVariables, so navigation
 * calls made before it do nothing.
 */
package com.zalvadex.vpn;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalvadex.lib.v2ray.V2rayController;
import com.zalvadex.vpn.ads.admob.AdmobInterstitialAds;
import com.zalvadex.vpn.ads.admob.AdmobNativeAds;
import com.zalvadex.vpn.ads.admob.AdmobWrapper;
import com.zalvadex.vpn.api.ApiJobHandler;
import com.zalvadex.vpn.dialogs.ExitDialog;
import com.zalvadex.vpn.fragments.HomeFragment;
import com.zalvadex.vpn.fragments.LogFragment;
import com.zalvadex.vpn.interfaces.ChangeFragmentListener;
import com.zalvadex.vpn.utils.AdsInterface;
import com.zalvadex.vpn.utils.AppConfigs;
import com.zalvadex.vpn.utils.AppoDealAdsManager;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.Objects;

public class MainActivity extends AppCompatActivity implements ChangeFragmentListener {

    /**
     * Set in initVariables; while it is null, changeFragment and backFragment do nothing.
     */
    private FragmentManager fragmentManager;
    /**
     * Back-stack name at which back navigation stops popping and shows the exit dialog; empty
     * until a fragment is added with setAsMainFragment true.
     */
    private String mainFragmentName = "";

    private ConsentInformation consentInformation;

    /**
     * Adds newFragment to the container instead of replacing it, so earlier fragments stay alive
     * underneath; the back-stack entry is named newFragmentName, which backFragment compares
     * against mainFragmentName.
     */
    @Override
    public void changeFragment(Fragment previousFragment, Fragment newFragment, String newFragmentName, boolean setAsMainFragment) {
        if (fragmentManager != null) {
            if (setAsMainFragment) {
                mainFragmentName = newFragmentName;
            }

            // Hiding previousFragment in the same transaction leaves only the new one visible, and
            // popping this entry later reverses both the add and the hide.
            if (previousFragment != null) {
                fragmentManager.beginTransaction()
                        .add(R.id.am_fragment_container, newFragment, newFragmentName)
                        .addToBackStack(newFragmentName)
                        .hide(previousFragment)
                        .commit();
            } else {
                fragmentManager.beginTransaction()
                        .add(R.id.am_fragment_container, newFragment, newFragmentName)
                        .addToBackStack(newFragmentName)
                        .commit();
            }
        }
    }

    /**
     * Pops one entry unless the stack is empty or its top entry is the main fragment; in those
     * cases an ExitDialog is shown instead. Example: with stack [home, log] and main = home, log
     * is popped; with stack [home], the dialog opens.
     */
    @Override
    public void backFragment() {
        if (fragmentManager != null) {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                if (!Objects.equals(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName(), mainFragmentName)) {
                    fragmentManager.popBackStackImmediate();
                } else {
                    new ExitDialog(this);
                }
            } else {
                new ExitDialog(this);
            }
        }
    }

    /**
     * Gives HomeFragment's open left drawer priority over navigation: when home is on top and its
     * static drawer is open, back only closes the drawer.
     */
    @Override
    public void onBackPressed() {

        try {
            if (fragmentManager.getBackStackEntryCount() >= 1) {
                if (Objects.equals(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName(), HomeFragment.FRAGMENT_NAME)) {
                    if (HomeFragment.drawer != null && HomeFragment.drawer.isDrawerOpen(Gravity.LEFT)) {
                        HomeFragment.drawer.closeDrawer(Gravity.LEFT);
                    } else {
                        backFragment();
                    }
                } else {
                    backFragment();
                }
            } else {
                backFragment();
            }
        } catch (Exception e) {
            // Any failure, such as fragmentManager still being null, falls back to backFragment,
            // which does nothing in that null case.
            backFragment();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Init Appodeal Ads Manager
        if (AppConfigs.AD_SYSTEM.equalsIgnoreCase("appodeal"))
            AppoDealAdsManager.init(this, new AdsInterface() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                }

                @Override
                public void onAdFailed() {

                }
            });

        // Set tag for under age of consent. false means users are not under age
        // of consent.
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        // The consent flow is asynchronous: requestConsentInfoUpdate returns at once and
        // initVariables runs without waiting for the form. After a successful update the form is
        // loaded and shown only if required, and errors from either step are logged as code:
        // message.
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                        this,
                        loadAndShowError -> {
                            // Consent gathering failed.
                            if (loadAndShowError != null) {
                                Log.w("LOG_TAG", String.format("%s: %s",
                                        loadAndShowError.getErrorCode(),
                                        loadAndShowError.getMessage()));
                            }

                            // Consent has been gathered.
                        }
                ),
                requestConsentError -> {
                    // Consent gathering failed.
                    Log.w("LOG_TAG", String.format("%s: %s",
                            requestConsentError.getErrorCode(),
                            requestConsentError.getMessage()));
                });

        initVariables();
    }

    private void initVariables() {
        fragmentManager = getSupportFragmentManager();

        ApiJobHandler.setConstructors(this);

        LogFragment.setLog("APP_OPEN", "---------");

        // Calls getAppDataFromSave when launched with the FROM_DISCONNECT_BTN action or when
        // V2rayController already reports V2RAY_CONNECTED; every other launch calls getAppData.
        // All three paths continue in onApiJobFinished.
        if ("FROM_DISCONNECT_BTN".equals(getIntent().getAction())) {
            ApiJobHandler.getAppDataFromSave(this, this, this::onApiJobFinished);
        } else if (V2rayController.getConnectionState() == com.zalvadex.lib.v2ray.utils.AppConfigs.V2RAY_STATES.V2RAY_CONNECTED) {
            ApiJobHandler.getAppDataFromSave(this, this, this::onApiJobFinished);
        } else {
            ApiJobHandler.getAppData(this, this, this::onApiJobFinished);
        }
    }

    /**
     * Runs after the app data job. Every branch of the splash interstitial ends in
     * loadHomeFragment, so the home screen appears whether the ad loads, fails or is shown.
     */
    private void onApiJobFinished() {
        AppsFlyerLib.getInstance().start(getApplicationContext(), AppConfigs.FLYER_KEY, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Log.d("LOG_TAG", "Launch sent successfully, got 200 response code from server");
            }

            @Override
            public void onError(int i, String s) {
                Log.d("LOG_TAG", "Launch failed to be sent:\n" + "Error code: " + i + "\n" + "Error description: " + s);
            }
        });

        // Init Appodeal Ads Manager
        if (AppConfigs.AD_SYSTEM.equalsIgnoreCase("appodeal"))
            AppoDealAdsManager.init(this, new AdsInterface() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    // With Appodeal, a 500 ms pause comes before loadHomeFragment, whose own
                    // APPLICATION_LOAD_TIME delay is added on top: with a load time of 1000 ms,
                    // home appears about 1500 ms after the ad callback.
                    AppoDealAdsManager.showInterstitialAds(MainActivity.this, new AdsInterface() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            new Handler().postDelayed(() -> loadHomeFragment(), 500);
                        }

                        @Override
                        public void onAdFailed() {
                            new Handler().postDelayed(() -> loadHomeFragment(), 500);
                        }
                    }, "after_splash_ads", true);
                }

                @Override
                public void onAdFailed() {
                    new Handler().postDelayed(() -> loadHomeFragment(), 500);
                }
            });
        else new AdmobInterstitialAds(this, this, "after_splash_ads", true, new AdmobInterstitialAds.InterstitialAdListener() {
            @Override
            public void onInterstitialAdLoaded(boolean isLoaded, InterstitialAd interstitialAd) {
                // With AdMob, a shown ad defers the home screen to onInterstitialAdShowDone, while
                // an ad that failed to load opens it right away after only the load-time delay.
                if (isLoaded) interstitialAd.show(MainActivity.this);
                else loadHomeFragment();
            }

            @Override
            public void onInterstitialAdShowDone() {
                loadHomeFragment();
            }
        });

        // The before-connect interstitial is only preloaded while no VPN connection is reported,
        // and it is cleared when connected; under Appodeal nothing is preloaded here.
        if (HomeFragment.VPN_CONNECTION_STATE != HomeFragment.VPN_CONNECTED) {
            if (!AppConfigs.AD_SYSTEM.equalsIgnoreCase("appodeal")) {
                new AdmobInterstitialAds(this, this, "main_before_connect", false, new AdmobInterstitialAds.InterstitialAdListener() {
                    @Override
                    public void onInterstitialAdLoaded(boolean isLoaded, InterstitialAd interstitialAd) {
                        if (isLoaded) {
                            AdmobWrapper.interstitialAdBeforeConnect = interstitialAd;
                        } else AdmobWrapper.interstitialAdBeforeConnect = null;
                    }

                    @Override
                    public void onInterstitialAdShowDone() {
                        AdmobWrapper.interstitialAdBeforeConnect = null;
                    }
                });
            }
        } else {
            AdmobWrapper.interstitialAdBeforeConnect = null;
        }


        // Clearing the cached native ad first means a failed or pending load leaves null rather
        // than an ad from an earlier run.
        AdmobWrapper.nativeAds = null;
        if (!AppConfigs.AD_SYSTEM.equalsIgnoreCase("appodeal")) {
            AdmobWrapper.admobNativeAds = new AdmobNativeAds(this, this, "home_native_ads", true, (isLoaded, nativeAd) -> {
                if (isLoaded) {
                    AdmobWrapper.nativeAds = nativeAd;
                } else AdmobWrapper.nativeAds = null;
            });
        }
    }

    /**
     * Waits AppConfigs.APPLICATION_LOAD_TIME, then adds HomeFragment with no previous fragment and
     * makes it the main fragment, so pressing back from home opens the exit dialog. If the
     * transaction throws, the whole delayed attempt is scheduled again, so repeated failures keep
     * retrying every APPLICATION_LOAD_TIME.
     */
    private void loadHomeFragment() {
        new Handler().postDelayed(() -> {
            try {
                changeFragment(null, new HomeFragment(), HomeFragment.FRAGMENT_NAME, true);
            } catch (Exception e) {
                loadHomeFragment();
            }
        }, AppConfigs.APPLICATION_LOAD_TIME);
    }

}
