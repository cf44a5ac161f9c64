/*
 * Creates, without showing, a dialog that uses the process layout and theme. show() and dismiss()
 * then open and close it. Back presses and outside taps cannot close it, so callers must call
 * dismiss() themselves.
 */
package com.zalvadex.vpn.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.animation.RotateAnimation;

import com.zalvadex.vpn.R;

public class ProcessDialog {
    private AlertDialog alertDialog;
    private RotateAnimation rotateAnimation;

    public ProcessDialog(Activity activity) {
        initProcessDialog(activity);
    }

    private void initProcessDialog(Activity activity){
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_zalvadex_ProcessDialog);
        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_process, null);

        builder.setView(view);
        builder.setCancelable(false);
        alertDialog = builder.create();
    }

    public void show(int maxProcessPercentage) {
        alertDialog.show();
    }

    public void dismiss() {
        alertDialog.dismiss();
    }
}
