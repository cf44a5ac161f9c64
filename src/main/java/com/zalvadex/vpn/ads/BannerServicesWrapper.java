/*
 * Builds a static list of banner entries that are switched on ("enable" or "random") and whose
 * "country" field names "all" or the user's country, and returns it through getBanners. Before
 * filtering, the user's country is taken from AppConfigs.USER_COUNTRY, or from preferences when
 * that is empty. Parse errors are swallowed, so the list may hold only the entries read before the
 * failure.
 */
package com.zalvadex.vpn.ads;

import android.app.Activity;

import com.zalvadex.vpn.fragments.HomeFragment;
import com.zalvadex.vpn.network.NetworkUtils;
import com.zalvadex.vpn.utils.AppConfigs;
import com.zalvadex.vpn.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerServicesWrapper {

    private static ArrayList<JSONObject> Banner_SERVICES;
    public static ArrayList<String> Banner_LIMITED_COUNTRIES;

    public BannerServicesWrapper(Activity activity, JSONObject ads_services){
        try{
            // Unlike AdsServicesWrapper, the country is resolved whether or not any countries are
            // limited. The lookup result is saved only on success while the VPN is not connected.
            if(AppConfigs.USER_COUNTRY.length()<1){
                AppConfigs.USER_COUNTRY = PreferencesUtils.getStringSinglePrefs("user_country", AppConfigs.USER_COUNTRY);
                NetworkUtils.setUserCountry(activity, (status) -> {
                    if(status && HomeFragment.VPN_CONNECTION_STATE != HomeFragment.VPN_CONNECTED){ PreferencesUtils.setStringSinglePref("user_country", AppConfigs.USER_COUNTRY); }
                });
            }
            parse_banner_tokens(ads_services.getJSONArray("banner_services_list"));
        }catch (Exception e){

        }
    }

    private static boolean shouldParseServices(String checker){
        if(checker.equals("enable")){ return true; }
        if(checker.equals("random")){ return true; }
        return false;
    }

    private void parse_limit_locations(JSONArray locations) throws Exception{
        BannerServicesWrapper.Banner_LIMITED_COUNTRIES = new ArrayList<>();
        for(int i=0; i<locations.length(); i++){
            BannerServicesWrapper.Banner_LIMITED_COUNTRIES.add(locations.getString(i).toLowerCase(Locale.ROOT));
        }
    }

    /**
     * Returns the live static list rather than a copy. It returns null both before any parse and
     * when no banner matched.
     */
    public static ArrayList<JSONObject> getBanners(){
        if(BannerServicesWrapper.Banner_SERVICES!=null && BannerServicesWrapper.Banner_SERVICES.size()>=1) {return BannerServicesWrapper.Banner_SERVICES;}

        return null;
    }

    private void parse_banner_tokens(JSONArray services) throws Exception{
        // Each parse discards the previous list.
        BannerServicesWrapper.Banner_SERVICES = new ArrayList<>();
        for(int i=0; i<services.length(); i++){
            if(BannerServicesWrapper.shouldParseServices(services.getJSONObject(i).getString("ad_show_status"))){
                String userCountry = services.getJSONObject(i).getString("country");
                // This is a substring test on the lower-cased field. For example, "US,GB" with
                // user country "gb" matches, and so does any field containing "all".
                if(userCountry.toLowerCase().contains("all") || userCountry.toLowerCase().contains(AppConfigs.USER_COUNTRY.toLowerCase())){
                    BannerServicesWrapper.Banner_SERVICES.add(services.getJSONObject(i));
                }
            }
        }
    }
}
