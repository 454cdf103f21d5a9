/*
 * Shows an OK-only alert on the preferences screen. The title and message are read from shared
 * holders when the task runs, not when it is built. The success-flag holder is passed on to a
 * ConfirmClickListener, which receives the OK tap.
 */
package app.splash;

import android.app.Dialog;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.Ref;

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R;
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.PreferencesActivity;

public final class ShowPreferencesDialogRunnable implements Runnable {
    public final PreferencesActivity activity;
    /**
     * This task never reads the flag; it only passes the holder on to the click listener.
     */
    public final Ref.BooleanRef isSuccess;
    public final Ref.ObjectRef message;
    /**
     * Holders let the creator fill in the title and message after building the task; run() reads
     * their contents at that point.
     */
    public final Ref.ObjectRef title;

    public ShowPreferencesDialogRunnable(PreferencesActivity activity, Ref.ObjectRef title, Ref.ObjectRef message, Ref.BooleanRef isSuccess) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.isSuccess = isSuccess;
    }

    @Override
    public final void run() {
        PreferencesActivity preferencesActivity = activity;
        Ref.ObjectRef title2 = title;
        Ref.ObjectRef message2 = message;
        Ref.BooleanRef isSuccess2 = isSuccess;
        // Each holder must contain a String or null; any other type fails the cast before the
        // dialog is built.
        String titleText = (String) title2.element;
        String messageText = (String) message2.element;
        Context applicationContext = preferencesActivity.getApplicationContext();
        // The dialog is built on the activity, which AlertDialog needs for its window; only the OK
        // label comes from the application context.
        AlertDialog.Builder builder = new AlertDialog.Builder(preferencesActivity);
        builder.setTitle(titleText);
        builder.setMessage(messageText);
        ConfirmClickListener clickListener = new ConfirmClickListener(isSuccess2);
        builder.setPositiveButton(applicationContext.getString(R.string.ok), clickListener);
        Dialog dialog = builder.create();
        dialog.show();
    }
}
