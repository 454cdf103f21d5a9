/*
 * Handles a star rating in the app-rate dialog by saving the whole-star value, logging it, sending
 * the user on, and then dismissing the dialog. Five stars leads to a review. If the saved rate
 * type is "playstore", the in-app review flow is requested and "inapprate" is saved; otherwise the
 * store listing opens and "playstore" is saved. Repeated five-star ratings therefore alternate
 * between the two paths, starting with the store listing when no type is saved. Any lower rating
 * opens the feedback dialog instead.
 */
package app.media.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.android.play.core.tasks.TaskExecutors;

import java.util.Date;
import java.util.concurrent.Executor;

import kotlin.jvm.internal.Ref;

public final class RatingBarListener implements RatingBar.OnRatingBarChangeListener {
    public final Activity activity;
    public final Ref.ObjectRef<AlertDialog> dialog;

    public RatingBarListener(Activity activity, Ref.ObjectRef<AlertDialog> dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        Activity activity = this.activity;
        Ref.ObjectRef<AlertDialog> dialogRef = this.dialog;
        // The cast truncates, so 4.5 becomes 4 and a partial fifth star does not count as five.
        int stars = (int) rating;
        // Throws ClassCastException if the activity is not an AppCompatActivity.
        Activity appCompatActivity = (AppCompatActivity) activity;
        Context applicationContext = appCompatActivity.getApplicationContext();
        SharedPreferences.Editor edit = AppRateDialog.getPrefs(applicationContext).edit();
        edit.putInt("last_apprate_stars_value", stars);
        edit.apply();
        Bundle bundle = new Bundle();
        // For 3 stars this logs the parameter "stars_3" and the separate event
        // "appRateDialogGivenStars_3".
        bundle.putString("stars_rating", "stars_" + stars);
        FirebaseAnalyticsLogger.logEventWithParams("appRateDialogGivenStars", bundle);
        FirebaseAnalyticsLogger.logEvent("appRateDialogGivenStars_" + stars);
        if (stars == 5) {
            ReviewState reviewState = new ReviewState(false);
            Context applicationContext2 = appCompatActivity.getApplicationContext();
            String rateType = AppRateDialog.getPrefs(applicationContext2).getString("last_apprate_type", "");
            if (rateType == null) {
                rateType = "";
            }
            if ("playstore".equals(rateType)) {
                // The review date is written before the flow is even requested, under the same key
                // that InAppReviewSuccessListener writes.
                long time = new Date().getTime();
                SharedPreferences sharedPreferences = PrefsHolder.prefs;
                SharedPreferences.Editor edit2 = sharedPreferences.edit();
                edit2.putLong("last_inapp_review_showed_date", time);
                edit2.apply();
                FirebaseAnalyticsLogger.logEvent("appRateDialogOpenInAppRate");
                ReviewFlowLambda reviewFlowLambda = new ReviewFlowLambda(reviewState, activity);
                Context applicationContext3 = activity.getApplicationContext();
                Context innerAppContext = applicationContext3.getApplicationContext();
                // Falls back to the first application context if its own getApplicationContext
                // returns null.
                Context context = innerAppContext != null ? innerAppContext : applicationContext3;
                ReviewManager manager = ReviewManagerFactory.create(context);
                reviewState.reviewManager = manager;
                Task<ReviewInfo> reviewFlowRequest = manager.requestReviewFlow();
                ReviewFlowHolder reviewFlowHolder = new ReviewFlowHolder(reviewState, reviewFlowLambda);
                Executor executor = TaskExecutors.MAIN_THREAD;
                // ReviewFlowHolder stores the ReviewInfo in reviewState and then runs
                // reviewFlowLambda on the main thread; completion is asynchronous, so saveRateType
                // below runs first.
                reviewFlowRequest.addOnCompleteListener(executor, reviewFlowHolder);
                Context applicationContext4 = appCompatActivity.getApplicationContext();
                AppRateDialog.saveRateType(applicationContext4, "inapprate");
            } else {
                FirebaseAnalyticsLogger.logEvent("appRateDialogOpenPlayStore");
                String packageName = activity.getPackageName();
                try {
                    // The market: link is tried first; if no app handles it, startActivity throws
                    // and the https link is opened, and a failure there is not caught.
                    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName)));
                } catch (Exception e) {
                    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
                Context applicationContext5 = appCompatActivity.getApplicationContext();
                AppRateDialog.saveRateType(applicationContext5, "playstore");
            }
        } else {
            MediaHelper.INSTANCE.showFeedbackDialog(activity);
        }
        // Reached on every path, so the dialog closes after the user has been sent on.
        AlertDialog shownDialog = dialogRef.element;
        shownDialog.dismiss();
    }
}
