/*
 * When a review task succeeds, saves the current time in milliseconds to PrefsHolder.prefs under
 * "last_inapp_review_showed_date"; one shared instance is exposed for reuse.
 */
package app.media.util;

import android.content.SharedPreferences;

import com.google.android.play.core.tasks.OnSuccessListener;

import java.util.Date;

public final class InAppReviewSuccessListener implements OnSuccessListener<Void> {
    public static final InAppReviewSuccessListener instance = new InAppReviewSuccessListener();

    @Override
    public final void onSuccess(Void result) {
        long time = new Date().getTime();
        SharedPreferences sharedPreferences = PrefsHolder.prefs;
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putLong("last_inapp_review_showed_date", time);
        edit.apply();
    }
}
