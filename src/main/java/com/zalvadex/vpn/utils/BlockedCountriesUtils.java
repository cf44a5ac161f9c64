/*
 * Decides whether the user's country is on a remote blocked list and, if so, shows a blocking
 * dialog. The constructor does all the work: when the feature flag is the string "true" it makes
 * sure AppConfigs.USER_COUNTRY is known, fetching it through NetworkUtils if empty, then checks it
 * against the list. The listener hears a result on every path, with false for a disabled feature,
 * a failed lookup or any JSON error.
 */
package com.zalvadex.vpn.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvadex.vpn.R;
import com.zalvadex.vpn.api.ApiJobHandler;
import com.zalvadex.vpn.network.NetworkUtils;

import org.json.JSONObject;

public class BlockedCountriesUtils {

    public interface BlockedCountryQueryListener
    {
        /**
         * Called with true only when the country matched and the dialog was built without error.
         */
        void OnBlockedCountryQueryResult(boolean is_blocked);
    }

    public BlockedCountriesUtils(Activity activity, JSONObject blocked_info, BlockedCountryQueryListener listener)
    {
        try {
            if (blocked_info.getString("blocked_countries_enabled").equals("true"))
            {
                if (AppConfigs.USER_COUNTRY.length() < 1)
                {
                    // The lookup is asynchronous, so on this path the listener is called later
                    // from the callback rather than before the constructor returns.
                    NetworkUtils.setUserCountry(activity, (is_done) -> {
                        if (is_done)
                        {
                            checkUserCountry(activity, blocked_info, listener);
                        }
                        else
                        {
                            listener.OnBlockedCountryQueryResult(false);
                        }
                    });
                }
                else
                {
                    checkUserCountry(activity, blocked_info, listener);
                }
            }
            else
            {
                listener.OnBlockedCountryQueryResult(false);
            }

        }
        catch (Exception err)
        {
            listener.OnBlockedCountryQueryResult(false);
        }
    }

    private void checkUserCountry(Activity activity, JSONObject blocked_info, BlockedCountryQueryListener listener)
    {
        try {
            boolean is_blocked = false;

            // Matching is exact and case-sensitive, so list entries must use the same form as
            // USER_COUNTRY.
            for (int i = 0; i < blocked_info.getJSONArray("blocked_countries_list").length(); i++)
            {
                if (blocked_info.getJSONArray("blocked_countries_list").getString(i).equals(AppConfigs.USER_COUNTRY))
                {
                    is_blocked = true;
                    break;
                }
            }

            if (is_blocked)
            {
                // Runs before the listener call; if building the dialog throws, the catch below
                // reports false even though the country matched.
                showBlockedCountryDialog(activity, blocked_info);
            }

            listener.OnBlockedCountryQueryResult(is_blocked);
        }
        catch (Exception err)
        {
            listener.OnBlockedCountryQueryResult(false);
        }
    }

    private void showBlockedCountryDialog(Activity activity, JSONObject blocked_info) throws Exception
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        View layout = activity.getLayoutInflater().inflate(R.layout.dialog_custom, null);

        builder.setView(layout);

        TextView title = layout.findViewById(R.id.dc_title);

        TextView details = layout.findViewById(R.id.dc_description);

        LinearLayout click = layout.findViewById(R.id.dc_btn_click);

        TextView click_title = layout.findViewById(R.id.dc_tv_click);

        LinearLayout cancel = layout.findViewById(R.id.dc_cancel);

        // Hiding the cancel control, together with setCancelable(false) below, leaves the user no
        // way to dismiss the dialog.
        cancel.setVisibility(View.GONE);

        title.setText(blocked_info.getString("blocked_countries_title"));
        details.setText(blocked_info.getString("blocked_countries_details"));
        click_title.setText(blocked_info.getString("blocked_countries_button_title"));

        // The click does not dismiss the dialog, so it is still shown when the user comes back
        // from the opened link.
        click.setOnClickListener(click_view ->{

            try {

                ApiJobHandler.setEvent(activity, "BLOCKED_COUNTRY_DIALOG_CLICK", "user clicked os country Blocked dialog button");
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(blocked_info.getString("blocked_countries_button_event_url")));
                activity.startActivity(i);
            } catch (Exception ignored) {
                // Any failure, such as a missing URL key or no app able to open it, ends here with
                // a short toast.
                Toast.makeText(activity, "Can`t Load!", Toast.LENGTH_SHORT).show();
            }
        });

        builder.setCancelable(false);

        builder.create().show();
    }
}
