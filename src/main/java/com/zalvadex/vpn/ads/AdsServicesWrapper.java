/*
 * Turns a remote ads config into two static tables shared by every caller: a lower-cased list of
 * limited country codes and a map from each service's "ad_token_key" to its JSON entry. The
 * constructor fills them. getToken then hands one entry to the AdMob loaders, or null when the
 * entry is missing, switched off, or blocked for the user's country while the VPN is down. JSON
 * errors during parsing are swallowed and can leave the map partly filled.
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

public class AdsServicesWrapper {

    private static JSONObject ADS_SERVICES;
    public static ArrayList<String> ADS_LIMITED_COUNTRIES;

    public AdsServicesWrapper(Activity activity, JSONObject ads_services){
        try{
            // Only "enable" or "random" lead to parsing. Any other status leaves both static
            // tables as they were, which is null on a first run.
            if(AdsServicesWrapper.shouldParseServices(ads_services.getString("ads_service_show_status"))){
                parse_limit_locations(ads_services.getJSONArray("ads_service_limited_countries"));
                if(AdsServicesWrapper.ADS_LIMITED_COUNTRIES.size()!=0){
                    // The user's country is needed only when some countries are limited. An empty
                    // value is first restored from preferences, and the lookup result is saved
                    // back only when it reports success while the VPN is not connected.
                    if(AppConfigs.USER_COUNTRY.length()<1){
                        AppConfigs.USER_COUNTRY = PreferencesUtils.getStringSinglePrefs("user_country", AppConfigs.USER_COUNTRY);
                        NetworkUtils.setUserCountry(activity, (status) -> {
                            if(status && HomeFragment.VPN_CONNECTION_STATE != HomeFragment.VPN_CONNECTED){ PreferencesUtils.setStringSinglePref("user_country", AppConfigs.USER_COUNTRY); }
                        });
                    }
                }
                parse_tokens(ads_services.getJSONArray("ad_services_list"));
            }
        }catch (Exception e){

        }
    }

    private static boolean shouldParseServices(String checker){
        if(checker.equals("enable")){ return true; }
        if(checker.equals("random")){ return true; }
        return false;
    }

    /**
     * Returns the stored entry itself, so changes the loaders make to it, such as decrementing
     * "ad_try_to_show", carry over to later calls. Example: isLimited true, VPN not connected,
     * "ad_show_in_limited_country" "false", USER_COUNTRY "DE" and a list holding "de" gives null.
     */
    public static JSONObject getToken(String which, boolean isLimited){
        if(AdsServicesWrapper.ADS_SERVICES==null) {return null;}
        try{
            JSONObject service = AdsServicesWrapper.ADS_SERVICES.getJSONObject(which);
            if(isLimited && HomeFragment.VPN_CONNECTION_STATE!=HomeFragment.VPN_CONNECTED && service.getString("ad_show_in_limited_country").equals("false")){
                if(AdsServicesWrapper.ADS_LIMITED_COUNTRIES != null && AdsServicesWrapper.ADS_LIMITED_COUNTRIES.size()!=0){
                    if(AdsServicesWrapper.ADS_LIMITED_COUNTRIES.contains(AppConfigs.USER_COUNTRY.toLowerCase(Locale.ROOT))){return null;}
                }
            }
            // A missing key ends in the catch below, and a status other than "enable" or "random"
            // fails this check; both give null.
            return AdsServicesWrapper.shouldParseServices(service.getString("ad_show_status")) ? service : null;
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Replaces the whole list on each call. Codes are lower-cased with Locale.ROOT to match the
     * lookup in getToken.
     */
    private void parse_limit_locations(JSONArray locations) throws Exception{
        AdsServicesWrapper.ADS_LIMITED_COUNTRIES = new ArrayList<>();
        for(int i=0; i<locations.length(); i++){
            AdsServicesWrapper.ADS_LIMITED_COUNTRIES.add(locations.getString(i).toLowerCase(Locale.ROOT));
        }
    }

    /**
     * Replaces the map, and a later entry with the same "ad_token_key" overwrites an earlier one.
     */
    private void parse_tokens(JSONArray services) throws Exception{
        AdsServicesWrapper.ADS_SERVICES = new JSONObject();
        for(int i=0; i<services.length(); i++){
            AdsServicesWrapper.ADS_SERVICES.put(services.getJSONObject(i).getString("ad_token_key"), services.getJSONObject(i));
        }
    }
}
