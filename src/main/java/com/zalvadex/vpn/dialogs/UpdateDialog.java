/*
 * Reads the "version_details" object from a config JSON and, if the server's latest version code
 * is higher than the installed BuildConfig.VERSION_CODE, shows a non-cancelable update dialog. The
 * dialog's button logs an event and opens UPDATE_LINK in a viewing activity. The static fields
 * expose the link and whether the dialog was shown. Any missing key or parse error quietly skips
 * the dialog.
 */
package com.zalvadex.vpn.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvadex.vpn.BuildConfig;
import com.zalvadex.vpn.R;
import com.zalvadex.vpn.api.ApiJobHandler;

import java.util.Random;

import org.json.JSONObject;

public class UpdateDialog {
    private final Activity activity;
    private AlertDialog alertDialog;
    /**
     * Set from the JSON even when the dialog is not shown, so it holds the last link read.
     */
    public static String UPDATE_LINK;
    private JSONObject update_details;
    /**
     * Becomes true only after initUpdateDialog has returned normally; nothing here sets it back to
     * false.
     */
    public static boolean APPLICATION_HAVE_UPDATE = false;

    public UpdateDialog(Activity activity, JSONObject main_jsonObject) {
        this.activity = activity;
        try {
            this.update_details = main_jsonObject.getJSONObject("version_details");
            UPDATE_LINK = this.update_details.getString("update_button_event_url");
            if (should_show_update()) {
                initUpdateDialog();
                APPLICATION_HAVE_UPDATE = true;
            }
        } catch (Exception ignore) {
        }

    }

    private void initUpdateDialog() throws Exception {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater factory = activity.getLayoutInflater();
        final View view = factory.inflate(R.layout.dialog_update, null);
        builder.setView(view);

        TextView update_title = view.findViewById(R.id.du_update_title);
        TextView description = view.findViewById(R.id.du_update_description);
        TextView update_version = view.findViewById(R.id.du_update_version);
        TextView update_size = view.findViewById(R.id.du_update_size);

        update_title.setText(update_details.getString("update_title"));
        description.setText(update_details.getString("update_details"));
        update_version.setText("New version : " + update_details.getString("latest_version"));
        update_size.setText("Update Size : " + update_details.getString("update_size") + " MB");
        // The size text is filled in, then hidden, so a missing "update_size" key still aborts the
        // dialog.
        update_size.setVisibility(View.GONE); //turning off

        // An exact match is needed, so only "true" hides the later button; with cancel disabled,
        // the dialog then has no way to close, since the update button does not dismiss it.
        if (update_details.getString("force_update_enabled").equals("true"))
            view.findViewById(R.id.du_update_later).setVisibility(View.GONE);


        view.findViewById(R.id.du_update_later).setOnClickListener(v -> alertDialog.dismiss());
        view.findViewById(R.id.du_update_now).setOnClickListener(v -> {
            try {
                // The event name carries the version, e.g. "UPDATE_BUTTON_CLICK_42". Any failure,
                // such as a bad link or no app able to open it, ends in the "Can`t Load!" toast.
                ApiJobHandler.setEvent(activity, "UPDATE_BUTTON_CLICK_" + update_details.getString("latest_version"), "user clicked on update button");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(UPDATE_LINK));
                activity.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(activity, "Can`t Load!", Toast.LENGTH_SHORT).show();
            }
        });

        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Returns true for status "enable" when latest_version is higher than the installed code, e.g.
     * "42" against 41; with 42 against 42 it returns false.
     */
    private boolean should_show_update() {
        try {
            // For "random", nextInt(10) % 2 == 0 holds for 0, 2, 4, 6 and 8, which is 5 of the 10
            // values.
            if (update_details.getString("update_show_status").equals("enable") && (Integer.valueOf(update_details.getString("latest_version")) > BuildConfig.VERSION_CODE))
                return true;
            // "random" shows the dialog on roughly half of the checks
            else if (update_details.getString("update_show_status").equals("random") && new Random().nextInt(10) % 2 == 0 && (Integer.valueOf(update_details.getString("latest_version")) > BuildConfig.VERSION_CODE))
                return true;
            else
                return false;
        } catch (Exception e) {
            // A non-numeric latest_version or a missing key lands here, so the dialog is not
            // shown.
            return false;
        }
    }
}
