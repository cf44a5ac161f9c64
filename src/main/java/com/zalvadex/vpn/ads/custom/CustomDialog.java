/*
 * Shows a server-configured popup with a title, a description, an action button that opens a URL
 * and a cancel button. Whether it appears depends on two things. One is a schedule field compared
 * with the last value stored in preferences. The other is a show-status rule that can also pick at
 * random. The shown value is stored, so a numeric schedule shows the dialog once per new value,
 * while "always" allows it on each construction.
 */
package com.zalvadex.vpn.ads.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvadex.vpn.R;
import com.zalvadex.vpn.api.ApiJobHandler;
import com.zalvadex.vpn.utils.AppConfigs;
import com.zalvadex.vpn.utils.PreferencesUtils;

import java.util.Random;

import org.json.JSONObject;

public class CustomDialog {

    /**
     * Assigned only in initCustomDialog. The cancel listener reads it, which works because a click
     * can only happen after create() has set it.
     */
    private AlertDialog customDialog;

    /**
     * With "always", only the show-status rule decides. Otherwise the dialog shows when the stored
     * value differs from the config. For example, stored "0" and config "5" differ, so it shows
     * and stores "5", and the next launch with "5" skips it. A non-numeric value other than
     * "always" makes parseLong throw, which is swallowed, so nothing shows.
     */
    public CustomDialog(final Activity activity) {
        try {
            if (AppConfigs.APP_DATA.getJSONObject("custom_dialog_details").getString("custom_dialog_time").equals("always")) {
                if (shouldShowCustomDialog()) {
                    initCustomDialog(activity, AppConfigs.APP_DATA.getJSONObject("custom_dialog_details"));
                }
            } else if (Long.parseLong(PreferencesUtils.getStringSinglePrefs("last_custom_dialog_time", "0"))
                    != Long.parseLong(AppConfigs.APP_DATA.getJSONObject("custom_dialog_details").getString("custom_dialog_time"))) {
                if (shouldShowCustomDialog()) {
                    initCustomDialog(activity, AppConfigs.APP_DATA.getJSONObject("custom_dialog_details"));
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Same rule as the banner: "enable" gives true and "random" gives true for the five even
     * results of nextInt(10). Anything else gives false.
     */
    private boolean shouldShowCustomDialog() {
        try {
            if (AppConfigs.APP_DATA.getJSONObject("custom_dialog_details").getString("custom_dialog_show_status").equals("enable")) {
                return true;
            } else if (AppConfigs.APP_DATA.getJSONObject("custom_dialog_details").getString("custom_dialog_show_status").equals("random")) {
                if (new Random().nextInt(10) % 2 == 0) {
                    return true;
                }
            }
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Any missing JSON key throws before the dialog is built. In that case nothing is stored in
     * preferences and the constructor's catch swallows the error.
     */
    private void initCustomDialog(final Activity activity, final JSONObject customDialogDetails) throws Exception {
        // The event name carries the schedule value, so each scheduled campaign is counted
        // separately on the server.
        ApiJobHandler.setEvent(activity, "CUSTOM_DIALOG_SHOW_" + customDialogDetails.getString("custom_dialog_time"), "user sow custom dialog");
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_custom, null);
        builder.setView(dialogView);
        final TextView dc_title = dialogView.findViewById(R.id.dc_title);
        final TextView dc_description = dialogView.findViewById(R.id.dc_description);
        final LinearLayout dc_btn_click = dialogView.findViewById(R.id.dc_btn_click);
        final TextView dc_tv_click = dialogView.findViewById(R.id.dc_tv_click);
        final LinearLayout dc_cancel = dialogView.findViewById(R.id.dc_cancel);
        dc_title.setText(customDialogDetails.getString("custom_dialog_title"));
        dc_description.setText(customDialogDetails.getString("custom_dialog_details"));
        dc_tv_click.setText(customDialogDetails.getString("custom_dialog_button_title"));
        // The value is saved before show(), so the dialog counts as seen even if the user never
        // presses a button.
        PreferencesUtils.setStringSinglePref("last_custom_dialog_time", customDialogDetails.getString("custom_dialog_time"));
        // The action button opens the URL but does not dismiss the dialog. Because the dialog is
        // not cancelable, only the cancel button closes it.
        dc_btn_click.setOnClickListener(customDialog -> {
            try {
                ApiJobHandler.setEvent(activity, "CUSTOM_DIALOG_BUTTON_CLICK_" + customDialogDetails.getString("custom_dialog_time"), "user clicked os custom dialog button");
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(customDialogDetails.getString("custom_dialog_button_event_url")));
                activity.startActivity(browserIntent);
            } catch (Exception ex) {
                Toast.makeText(activity, "Can`t Load!", Toast.LENGTH_SHORT).show();
            }
        });
        dc_cancel.setOnClickListener(customDialog -> CustomDialog.this.customDialog.dismiss());
        // Back presses and outside taps do not close the dialog.
        builder.setCancelable(false);
        customDialog = builder.create();
        customDialog.show();
    }
}
