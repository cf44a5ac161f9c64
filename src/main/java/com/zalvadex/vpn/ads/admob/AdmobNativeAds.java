/*
 * Loads one native ad and reports the outcome through NativeAdListener, racing a timeout taken
 * from the ad token. The constructor resolves the token, arms the timeout and starts the load. A
 * loaded ad, a final failure, the timeout or an exception each end in a callback, and each path
 * cancels the timer or checks the flag the timer sets. Failed loads retry while the token's
 * ad_try_to_show count is above zero. populateUnifiedNativeAdView separately inflates the ad
 * layout, fills it from a loaded ad and puts it in a holder.
 */
package com.zalvadex.vpn.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvadex.vpn.R;
import com.zalvadex.vpn.ads.AdsServicesWrapper;
import com.zalvadex.vpn.api.ApiJobHandler;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.json.JSONObject;

public class AdmobNativeAds {

    /**
     * Set when the timeout fires. A late ad or failure after that produces no callback, because
     * the listener already got a false result.
     */
    private boolean isNativeAdTimerFinished = false;

    private final JSONObject nativeAdsToken;
    private final Handler nativeAdsTimeoutHandler;
    private final Context context;
    private final Activity activity;

    public AdmobNativeAds(Context context, Activity activity, String token, boolean is_show_in_limited_countries, NativeAdListener listener) {
        // A null token ends here with a false result and no timer armed.
        this.nativeAdsToken = AdsServicesWrapper.getToken(token, is_show_in_limited_countries);
        // A Handler without arguments binds to the constructing thread's looper, so the timeout
        // runs on that thread.
        this.nativeAdsTimeoutHandler = new Handler();
        this.context = context;
        this.activity = activity;
        if(this.nativeAdsToken==null){
            listener.onNativeAdLoaded(false, null);
            return;
        }
        try{
            this.nativeAdsTimeoutHandler.postDelayed(() -> {
                this.isNativeAdTimerFinished = true;
                listener.onNativeAdLoaded(false, null);
            }, this.nativeAdsToken.getInt("ad_timeout"));
            load_native_ad(listener);
        }catch (Exception e){
            // Clearing the handler matters when load_native_ad throws after the timer was posted,
            // for example on a missing ad_token_value. Without it the timeout would call the
            // listener a second time.
            nativeAdsTimeoutHandler.removeCallbacksAndMessages(null);
            listener.onNativeAdLoaded(false,null);
        }
    }

    private void load_native_ad(NativeAdListener callback) throws Exception{
        // With AdMob disabled the timer is cancelled and the answer is false at once.
        if(!AdmobWrapper.IS_ADMOB_ENABLED){
            nativeAdsTimeoutHandler.removeCallbacksAndMessages(null);
            callback.onNativeAdLoaded(false,null);
            return;
        }

        AdLoader adLoader = new AdLoader.Builder(this.context, this.nativeAdsToken.getString("ad_token_value"))
                .forNativeAd(nativeAd -> {
                    // Success cancels the timeout first. If the timeout already fired, the ad is
                    // dropped without a callback.
                    nativeAdsTimeoutHandler.removeCallbacksAndMessages(null);
                    if(!isNativeAdTimerFinished){
                        callback.onNativeAdLoaded(true, nativeAd);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        // Each click logs an event named ad_token_key plus _CLICKED, and any error
                        // while logging is ignored.
                        try{ ApiJobHandler.setEvent(activity,nativeAdsToken.getString("ad_token_key") + "_CLICKED","user clicked on native ads"); }catch (Exception e){}
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        if(!isNativeAdTimerFinished){
                            try{
                                // Example: with ad_try_to_show at 2, the first failure sets it to
                                // 1 and loads again, and the second sets it to 0 and loads again.
                                // The third failure reports false, so at most three requests are
                                // made. The timeout is not reset across retries.
                                if(nativeAdsToken.getInt("ad_try_to_show")>0){
                                    nativeAdsToken.put("ad_try_to_show", nativeAdsToken.getInt("ad_try_to_show") - 1);
                                    load_native_ad(callback);
                                    return;
                                }else{
                                    // After the last retry a _FAILED event is logged before the
                                    // false result.
                                    try{ ApiJobHandler.setEvent(activity,nativeAdsToken.getString("ad_token_key") + "_FAILED","failed to load native ads."); }catch (Exception e){}
                                    nativeAdsTimeoutHandler.removeCallbacksAndMessages(null);
                                    callback.onNativeAdLoaded(false, null);
                                }
                            }catch (Exception e){
                                nativeAdsTimeoutHandler.removeCallbacksAndMessages(null);
                                callback.onNativeAdLoaded(false, null);
                            }
                        }
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    public static void populateUnifiedNativeAdView(Activity activity, NativeAd nativeAd, FrameLayout holder) {
        // attachToRoot is false because the view is added to the holder below, after the holder's
        // earlier views are removed.
        NativeAdView adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.container_admob_native_ads, holder, false);

        TextView headline = adView.findViewById(R.id.ad_headline);
        headline.setText(nativeAd.getHeadline());
        adView.setHeadlineView(headline);

        TextView body = adView.findViewById(R.id.ad_body);
        // Body, call to action and icon are hidden when the ad lacks them, while the headline is
        // always set.
        if(nativeAd.getBody()==null){ body.setVisibility(View.GONE); }else{ body.setText(nativeAd.getBody()); }
        adView.setBodyView(body);

        Button callToAction = adView.findViewById(R.id.ad_call_to_action);
        if(nativeAd.getCallToAction()==null){ callToAction.setVisibility(View.GONE); }else{ callToAction.setText(nativeAd.getCallToAction()); }
        adView.setCallToActionView(callToAction);

        ImageView icon = adView.findViewById(R.id.ad_app_icon);
        if(nativeAd.getIcon()==null){ icon.setVisibility(View.GONE); }else{ icon.setImageDrawable(nativeAd.getIcon().getDrawable()); }
        adView.setIconView(icon);

        // setNativeAd comes after the asset views are assigned, so the SDK registers the filled
        // views.
        adView.setNativeAd(nativeAd);
        holder.removeAllViews();
        holder.addView(adView);
        holder.setVisibility(View.VISIBLE);
    }

    public interface NativeAdListener{
        void onNativeAdLoaded(boolean isLoaded, NativeAd nativeAd);
    }
}
