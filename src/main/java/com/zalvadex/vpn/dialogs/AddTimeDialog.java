/*
 * Builds a bottom sheet that shows the selected server's IP, a title and description picked by the
 * user's country, and a spinning progress image. The constructor does all the setup, and can throw
 * JSONException when the selected server has no "vpn_server_ip" entry. show() attaches the
 * rotation and opens the sheet. dismiss() stops the rotation and closes it.
 */
package com.zalvadex.vpn.dialogs;

import android.app.Activity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvadex.vpn.R;
import com.zalvadex.vpn.utils.AppConfigs;
import com.zalvadex.vpn.utils.ServersUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.json.JSONException;

public class AddTimeDialog {
    private BottomSheetDialog bottomSheetDialog;
    private ImageView rotate_view;
    private RotateAnimation rotateAnimation;

    private TextView title,ip,description;

    public AddTimeDialog(Activity activity) throws JSONException {
        initAddTimeDialog(activity);
    }

    private void initAddTimeDialog(Activity activity) throws JSONException {
        bottomSheetDialog=new BottomSheetDialog(activity,R.style.BottomSheetDialog);
        bottomSheetDialog.setContentView(R.layout.dialog_boost_time);
        ip=bottomSheetDialog.findViewById(R.id.dbt_ip);
        title=bottomSheetDialog.findViewById(R.id.dbt_title);
        description=bottomSheetDialog.findViewById(R.id.dbt_description);
        rotate_view=bottomSheetDialog.findViewById(R.id.dbt_iv_process);
        // The pivot is 0.5 of the image's own width and height, so it spins about its centre. With
        // the linear interpolator and infinite repeats below, it turns steadily once every 1300 ms
        // until cleared.
        rotateAnimation=new RotateAnimation(0 , 359,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1300);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // Back presses and taps outside are ignored, so the sheet stays up until dismiss() is
        // called.
        bottomSheetDialog.setCancelable(false);

        // Each view is null-checked, so the layout may lack any of them without a crash.
        if(ip!=null)ip.setText(ServersUtils.SELECTED_SERVER.getString("vpn_server_ip"));
        // Only "IR", in any letter case, selects the FA texts; every other value gets EN.
        // USER_COUNTRY must be non-null here.
        if (AppConfigs.USER_COUNTRY.equalsIgnoreCase("IR")){
            if(title!=null)title.setText(ServersUtils.Boost_TITLE_FA);
            if(description!=null)description.setText(ServersUtils.Boost_DESC_FA);
        }else {
            if(title!=null)title.setText(ServersUtils.Boost_TITLE_EN);
            if(description!=null)description.setText(ServersUtils.Boost_DESC_EN);
        }
    }

    public void show() {
            rotate_view.setAnimation(rotateAnimation);
            bottomSheetDialog.show();
    }

    public void dismiss() {
        // Clearing the animation on rotate_view stops the infinite spin before the sheet closes.
        if (rotateAnimation != null) {
                rotate_view.clearAnimation();
        }
        bottomSheetDialog.dismiss();
    }
}
