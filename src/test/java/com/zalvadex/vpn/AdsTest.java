/*
 * Robolectric tests of ads, banners, dialogs and the review prompt, each starting the stub API
 * server with its data edited by a lambda and then launching MainActivity through Host. Ad
 * requests are counted through ad_try_to_show: ads() gives each placement one try and tries()
 * reads what is left, so a value still at 1 shows that none of its tries was used. The slider
 * helpers reach the ViewPager2 inside R.id.image_slider and its RecyclerView to count, show and
 * click slides. assertOpened checks the next activity the app started.
 */
package com.zalvadex.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.zalvadex.stubs.ApiServer;
import com.zalvadex.vpn.ads.AdsServicesWrapper;
import com.zalvadex.vpn.ads.admob.AdmobWrapper;
import com.zalvadex.vpn.utils.AppConfigs;
import com.zalvadex.vpn.utils.AppoDealAdsManager;
import com.zalvadex.vpn.utils.PreferencesUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Every placement gets the value "ca-app-pub-0/<key>", status enable, a 60000 ms timeout and
     * one try; a null limitedCountry gives an empty limited list, otherwise a one-country list.
     */
    private static JSONObject ads(String limitedCountry, String showInLimited) throws Exception {
        JSONArray list = new JSONArray();
        for (String key : new String[]{"admob_app_id", "after_splash_ads", "main_before_connect", "home_native_ads"}) {
            list.put(new JSONObject().put("ad_token_key", key).put("ad_token_value", "ca-app-pub-0/" + key).put("ad_show_status", "enable")
                    .put("ad_timeout", 60000).put("ad_try_to_show", 1).put("ad_show_in_limited_country", showInLimited));
        }
        JSONArray limited = limitedCountry == null ? new JSONArray() : new JSONArray().put(limitedCountry);
        return new JSONObject().put("ads_service_show_status", "enable").put("ads_service_limited_countries", limited).put("ad_services_list", list);
    }

    private static int tries(String token) throws Exception {
        return AdsServicesWrapper.getToken(token, false).getInt("ad_try_to_show");
    }

    private static void assertOnlyOneHome(MainActivity activity) {
        // Idling 61 s of looper time passes the 60000 ms ad timeout, so a late timeout that opened
        // the home again would show up as a second back-stack entry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    private static void assertOpened(MainActivity activity, String action, String url) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    /**
     * Searches newest first and returns only a dialog that is still showing and holds the view id,
     * so an older dismissed dialog with the same layout is skipped.
     */
    private static Dialog shown(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) return dialogs.get(i);
        }
        return null;
    }

    private static int slideCount(MainActivity activity) {
        return ((RecyclerView) pager(activity).getChildAt(0)).getAdapter().getItemCount();
    }

    private static ViewPager2 pager(MainActivity activity) {
        return (ViewPager2) ((ViewGroup) activity.findViewById(R.id.image_slider)).getChildAt(0);
    }

    /**
     * Jumping without smooth scroll and waiting up to 3 s for the view holder makes sure the page
     * is bound before its view is read; until then the holder is null.
     */
    private static View slide(MainActivity activity, int at) throws Exception {
        ViewPager2 pager = pager(activity);
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        pager.setCurrentItem(at, false);
        assertTrue(Host.waitFor(() -> pages.findViewHolderForAdapterPosition(at) != null, 3000));
        return pages.findViewHolderForAdapterPosition(at).itemView;
    }

    /**
     * Concatenates the texts of every slide in order; since banner() sets the title to the
     * country, the result lists the countries shown, e.g. "all\nDE\n".
     */
    private static String titles(MainActivity activity) throws Exception {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < slideCount(activity); i++) out.append(Host.texts(slide(activity, i)));
        return out.toString();
    }

    /**
     * The title equals the country so that titles() reveals which banners the country filter kept;
     * the image is served from the stub server's static path.
     */
    private static JSONObject banner(String country, String url) throws Exception {
        return new JSONObject().put("ad_show_status", "enable").put("country", country)
                .put("img_url", "http://127.0.0.1:" + Host.PORT + "/static/banner.png").put("title", country).put("url", url);
    }

    @Test
    public void admobAfterSplashGetsNoFillAndTheHomeOpens() throws Exception {
        Host.start(Host.data(r -> r.put("ad_services_details", ads(null, "true"))));
        MainActivity activity = Host.launch();
        assertNotNull(Host.home(activity));
        assertTrue(AdmobWrapper.IS_ADMOB_ENABLED);
        // asked twice (ad_try_to_show 1), no fill both times; the 60 s timeout never came
        assertEquals(0, tries("after_splash_ads"));
        assertEquals(0, tries("main_before_connect"));
        assertEquals(0, tries("home_native_ads"));
        // No interstitial and no native ad is kept after the no-fill answers.
        assertNull(AdmobWrapper.interstitialAdBeforeConnect);
        assertNull(AdmobWrapper.nativeAds);
        assertOnlyOneHome(activity);
    }

    @Test
    public void appodealAfterSplashReleasesTheStartOnceWithoutAnAd() throws Exception {
        // retryCount is private in AppoDealAdsManager, so the test reads and sets it through
        // reflection.
        Field polls = AppoDealAdsManager.class.getDeclaredField("retryCount");
        polls.setAccessible(true);
        Host.start(Host.data(r -> r.put("ad_system", "appodeal").put("ad_services_details", ads(null, "true"))));
        polls.set(null, 59); // skips 59 of the 60 one-second polls
        MainActivity activity = Host.launch();
        assertNotNull(Host.home(activity));
        // 0 shows the one remaining poll ran to the end; after_splash_ads still at 1 means its try
        // was not spent on the Appodeal path.
        assertEquals(0, polls.getInt(null));
        assertEquals(1, tries("after_splash_ads"));
        assertNull(AdmobWrapper.admobNativeAds);
        assertOnlyOneHome(activity);
        // placement off (no token): released at once, and no poll runs on to release it again
        Host.start(Host.data(r -> r.put("ad_system", "appodeal")));
        polls.set(null, 59);
        MainActivity off = Host.launch();
        // The wait result is ignored; it only gives a second home up to 1 s to appear, if one were
        // added, before the counts are checked.
        Host.waitFor(() -> off.getSupportFragmentManager().getBackStackEntryCount() > 1, 1000);
        // Still 59 shows that no polling ran for the placement without a token.
        assertEquals(59, polls.getInt(null));
        assertOnlyOneHome(off);
    }

    @Test
    public void adsOffInLimitedCountriesAreNotAskedThere() throws Exception {
        Host.start(Host.data(r -> r.put("ad_services_details", ads("DE", "false"))));
        // The stub lookup answers DE and the saved country is DE too, so both sources agree on the
        // limited country.
        ApiServer.COUNTRY = "DE";
        PreferencesUtils.setStringSinglePref("user_country", "DE"); // saved by an earlier start
        MainActivity activity = Host.launch();
        assertNotNull(Host.home(activity));
        // after_splash_ads keeps its one try, so it was not requested in DE, while
        // main_before_connect used its try.
        assertEquals(1, tries("after_splash_ads"));
        assertEquals(0, tries("main_before_connect"));
    }

    @Test
    public void sliderShowsTheBannersOfTheCountryAndOpensThem() throws Exception {
        Host.start(Host.data(r -> r.getJSONObject("banner_services_details").put("banner_services_list", new JSONArray()
                .put(banner("all", "https://example.com/all")).put(banner("DE", "share")).put(banner("FR", "https://example.com/fr")))));
        ApiServer.COUNTRY = "DE";
        // first start: the lookup has not answered when the banners are picked, and "" matches every country
        assertEquals("all\nDE\nFR\n", titles(Host.launch()));
        // Waits for the lookup to save DE, then clears the in-memory country so the next launch
        // starts without it; FR then drops out of the slider.
        assertTrue(Host.waitFor(() -> PreferencesUtils.getStringSinglePrefs("user_country", "").equals("DE"), 5000));
        AppConfigs.USER_COUNTRY = "";
        MainActivity activity = Host.launch();
        assertEquals("all\nDE\n", titles(activity));
        // A normal url opens as ACTION_VIEW; the url "share" makes the slide start an ACTION_SEND
        // with no data.
        slide(activity, 0).performClick();
        assertOpened(activity, Intent.ACTION_VIEW, "https://example.com/all");
        slide(activity, 1).performClick();
        assertOpened(activity, Intent.ACTION_SEND, null);
    }

    @Test
    public void sliderWithoutBannersShowsThePlaceholderOpeningTheChannel() throws Exception {
        Host.start(Host.data(r -> r.getJSONObject("banner_services_details").put("banner_services_list", new JSONArray())));
        MainActivity activity = Host.launch();
        // An empty banner list still yields one slide, the placeholder, and its click opens the
        // channel link.
        assertEquals(1, slideCount(activity));
        slide(activity, 0).performClick();
        assertOpened(activity, Intent.ACTION_VIEW, "https://t.me/example_channel");
    }

    @Test
    public void customBannerAndCustomDialogOpenTheirUrls() throws Exception {
        // custom_dialog_time "always" lets the dialog show on this launch; it is found by its
        // button id dc_btn_click.
        Host.start(Host.data(r -> r.put("custom_banner_details", new JSONObject().put("custom_banner_show_status", "enable")
                        .put("custom_banner_image_url", "http://127.0.0.1:" + Host.PORT + "/static/banner.png")
                        .put("custom_banner_event_url", "https://example.com/banner"))
                .put("custom_dialog_details", new JSONObject().put("custom_dialog_time", "always").put("custom_dialog_show_status", "enable")
                        .put("custom_dialog_title", "News").put("custom_dialog_details", "Read it").put("custom_dialog_button_title", "Open")
                        .put("custom_dialog_button_event_url", "https://example.com/dialog"))));
        MainActivity activity = Host.launch();
        Dialog dialog = shown(R.id.dc_btn_click);
        assertEquals("News", ((TextView) dialog.findViewById(R.id.dc_title)).getText().toString());
        dialog.findViewById(R.id.dc_btn_click).performClick();
        assertOpened(activity, Intent.ACTION_VIEW, "https://example.com/dialog");
        activity.findViewById(R.id.fh_custom_banner_ads).performClick();
        assertOpened(activity, Intent.ACTION_VIEW, "https://example.com/banner");
    }

    /**
     * Enables the update dialog in version_details with the given latest version and force flag,
     * both tied to one update url.
     */
    private static MainActivity launchWithVersion(String latest, String forced) throws Exception {
        Host.start(Host.data(r -> r.getJSONObject("version_details").put("update_show_status", "enable").put("latest_version", latest)
                .put("force_update_enabled", forced).put("update_button_event_url", "https://example.com/update")));
        return Host.launch();
    }

    @Test
    public void updateDialogShowsForANewerVersionAndCanBeForced() throws Exception {
        // Latest version 5 brings no update dialog and 6 does, so only 6 counts as newer than this
        // build.
        launchWithVersion("5", "false");
        assertNull(shown(R.id.du_update_now));
        MainActivity activity = launchWithVersion("6", "false");
        Dialog dialog = shown(R.id.du_update_now);
        dialog.findViewById(R.id.du_update_now).performClick();
        assertOpened(activity, Intent.ACTION_VIEW, "https://example.com/update");
        // the click is reported to the API as an event, with the version that BuildConfig holds
        assertTrue(Host.waitFor(() -> {
            // Reads EVENTS inside a block synchronized on it, polling up to 5 s for the click
            // event, whose name ends in the latest version 6.
            synchronized (ApiServer.EVENTS) {
                return ApiServer.EVENTS.stream().anyMatch(event -> "UPDATE_BUTTON_CLICK_6".equals(event.get("event_name"))
                        && String.valueOf(BuildConfig.VERSION_CODE).equals(event.get("version_code")));
            }
        }, 5000));
        dialog.findViewById(R.id.du_update_later).performClick();
        // The later button dismisses the dialog.
        assertFalse(dialog.isShowing());
        launchWithVersion("6", "true");
        // With force_update_enabled "true" the later button is hidden, leaving only the update
        // action.
        assertEquals(View.GONE, shown(R.id.du_update_now).findViewById(R.id.du_update_later).getVisibility());
    }

    private static long reviewRequests() {
        // The review request is seen only through PlayCore log lines that mention
        // requestInAppReview.
        return ShadowLog.getLogsForTag("PlayCore").stream().filter(log -> log.msg.contains("requestInAppReview")).count();
    }

    @Test
    public void reviewIsAskedFromTheNthOpen() throws Exception {
        // With google_review_show_steps "2", each launch raises user_app_open_steps, and the
        // request goes out once the count reaches 2.
        Host.start(Host.data(r -> r.put("google_review_show_steps", "2")));
        Host.launch();
        assertEquals("1", PreferencesUtils.getStringSinglePrefs("user_app_open_steps", "0"));
        assertEquals(0, reviewRequests());
        Host.launch();
        assertEquals("2", PreferencesUtils.getStringSinglePrefs("user_app_open_steps", "0"));
        assertEquals(1, reviewRequests());
        // no Play Store here: the flow fails and the prompt stays due
        assertEquals("false", PreferencesUtils.getStringSinglePrefs("user_saw_in_app_review", "false"));
    }
}
