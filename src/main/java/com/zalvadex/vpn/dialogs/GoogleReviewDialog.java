/*
 * Counts app opens in preferences. Once the count reaches a threshold from the app's config and
 * the user has not yet been marked as having seen a review, it starts the Play in-app review flow.
 * A config status string can also gate or randomise this. The whole check runs in the constructor,
 * and any exception, such as a missing config key or a non-numeric count, is swallowed, so no
 * review happens.
 */
package com.zalvadex.vpn.dialogs;

import android.app.Activity;
import android.content.Context;

import com.zalvadex.vpn.api.ApiJobHandler;
import com.zalvadex.vpn.utils.AppConfigs;
import com.zalvadex.vpn.utils.PreferencesUtils;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.Random;

public class GoogleReviewDialog {

    public GoogleReviewDialog(Context context, Activity activity) {
        try{
            // The count is stored as a string and goes up on every construction, even after the
            // review has been seen.
            String tempData = PreferencesUtils.getStringSinglePrefs("user_app_open_steps", "0");
            PreferencesUtils.setStringSinglePref("user_app_open_steps",String.valueOf(Integer.parseInt(tempData)+1));

            // The checks short-circuit left to right. For example, if the threshold is "5", the
            // fifth construction stores 5, 5 >= 5 passes, and only then is the status checked, so
            // the random draw happens only when the first two pass.
            if (PreferencesUtils.getStringSinglePrefs("user_saw_in_app_review", "false").equals("false") &&
                    Integer.parseInt(PreferencesUtils.getStringSinglePrefs("user_app_open_steps", "0")) >= Integer.parseInt(AppConfigs.APP_DATA.getString("google_review_show_steps")) &&
                    shouldShowGoogleDialog(AppConfigs.APP_DATA.getString("google_review_show_status"))){

                ReviewManager manager = ReviewManagerFactory.create(context);
                Task<ReviewInfo> request = manager.requestReviewFlow();
                // Requesting the review info is asynchronous. On failure only an event is sent and
                // the seen flag stays "false", so a later construction tries again.
                request.addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        ReviewInfo reviewInfo = task.getResult();
                        Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                        // This listener fires when the flow completes, whether or not the user
                        // actually rated. The flag is set and the success event is sent in either
                        // case.
                        flow.addOnCompleteListener(task2 -> {
                            PreferencesUtils.setStringSinglePref("user_saw_in_app_review","true");
                            ApiJobHandler.setEvent(activity,"GOOGLE_REVIEW_SUCCESSFUL", "user rate to application");
                        });
                    } else {
                        ApiJobHandler.setEvent(activity,"GOOGLE_REVIEW_NOT_SUCCESSFUL", "error in google review loader");
                    }
                });
            }

        } catch (Exception ignored){ }
    }


    /**
     * "enable" always allows the review and any other value except "random" blocks it. For
     * "random", nextInt(10) gives 0 to 9, and five of those (0, 2, 4, 6, 8) are even, so it passes
     * about half the time. A null status throws, and the constructor's catch absorbs it.
     */
    private boolean shouldShowGoogleDialog(String dataPoolStatus){
        if (dataPoolStatus.equals("enable")) {
            return true;
        } else if (dataPoolStatus.equals("random")) {
            return new Random().nextInt(10) % 2 == 0;
        } else {
            return false;
        }
    }
}
