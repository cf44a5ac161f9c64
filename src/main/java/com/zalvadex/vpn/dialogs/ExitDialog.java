/*
 * Shows a yes/no dialog asking to leave the app. Yes closes the dialog and finishes the given
 * activity. No, back or an outside tap only closes the dialog.
 */
package com.zalvadex.vpn.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvadex.vpn.R;

public class ExitDialog {

    private AlertDialog alertDialog;
    public ExitDialog(Activity activity) {
        initExitDialog(activity);
    }


    private void initExitDialog(Activity activity){
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_yes_or_no, null);

        TextView description = view.findViewById(R.id.dyn_tv_description);
        Button yes = view.findViewById(R.id.dyn_btn_yes);
        Button no = view.findViewById(R.id.dyn_btn_no);
        view.findViewById(R.id.dyn_native_ads_holder).setVisibility(View.GONE);

        description.setText("Are you want exit application?");
        no.setText("No, Cancel");
        yes.setText("Yes, Exit");

        no.setOnClickListener(v1 -> alertDialog.dismiss());

        yes.setOnClickListener(v12 -> {
            // The dialog is dismissed first, so its window is closed before the host activity
            // finishes.
            alertDialog.dismiss();
            activity.finish();
        });
        builder.setView(view);
        builder.setCancelable(true);
        alertDialog = builder.create();
        alertDialog.show();

    }
}
