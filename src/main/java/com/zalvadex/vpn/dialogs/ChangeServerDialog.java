/*
 * Builds and at once shows a yes/no dialog asking whether to connect to a newly selected server,
 * with the ad holder hidden. Yes runs the caller's runnable and then closes the dialog. No only
 * closes it.
 */
package com.zalvadex.vpn.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvadex.vpn.R;

public class ChangeServerDialog {

    private AlertDialog alertDialog;
    public ChangeServerDialog(Activity activity,Runnable yesRunnable) {
        initChangeServerDialog(activity,yesRunnable);
    }

    private void initChangeServerDialog(Activity activity,Runnable yesRunnable){
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_yes_or_no, null);

        TextView description = view.findViewById(R.id.dyn_tv_description);
        Button yes = view.findViewById(R.id.dyn_btn_yes);
        Button no = view.findViewById(R.id.dyn_btn_no);
        view.findViewById(R.id.dyn_native_ads_holder).setVisibility(View.GONE);

        description.setText("Select Server Has been Changed, Do you want to connect to new server?");
        no.setText("No");
        yes.setText("Yes, Connect");

        // alertDialog is assigned further down, but these lambdas read the field only on a click,
        // after create() has run.
        no.setOnClickListener(v1 -> alertDialog.dismiss());

        yes.setOnClickListener(v12 -> {
            // The runnable runs before dismiss(), so if it throws, the dialog stays open.
            yesRunnable.run();
            alertDialog.dismiss();
        });
        builder.setView(view);
        // Back or an outside tap closes the dialog without running yesRunnable, the same as No.
        builder.setCancelable(true);
        alertDialog = builder.create();
        alertDialog.show();

    }
}
