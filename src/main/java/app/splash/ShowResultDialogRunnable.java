/*
 * Shows an OK-only alert on the main activity, with its title and message read from shared holders
 * when the task runs. The OK tap goes to a PremiumPurchaseClickListener, built from the
 * success-flag holder and the activity.
 */
package app.splash;

import android.app.Dialog;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.Ref;

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R;
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.MainActivity;

public final class ShowResultDialogRunnable implements Runnable {
    public final MainActivity activity;
    /**
     * This task never reads the flag; it passes the holder through unread to the click listener.
     */
    public final Ref.BooleanRef isSuccess;
    public final Ref.ObjectRef message;
    /**
     * The title and message holders are read in run(), so values set after construction but before
     * the task runs are the ones shown.
     */
    public final Ref.ObjectRef title;

    public ShowResultDialogRunnable(MainActivity activity, Ref.ObjectRef title, Ref.ObjectRef message, Ref.BooleanRef isSuccess) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.isSuccess = isSuccess;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = activity;
        Ref.ObjectRef title2 = title;
        Ref.ObjectRef message2 = message;
        Ref.BooleanRef isSuccess2 = isSuccess;
        // Each holder must contain a String or null; any other type fails the cast and no dialog
        // is shown.
        String titleText = (String) title2.element;
        String messageText = (String) message2.element;
        Context applicationContext = mainActivity.getApplicationContext();
        // The dialog is built on the activity, which AlertDialog needs for its window; only the OK
        // label comes from the application context.
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(titleText);
        builder.setMessage(messageText);
        PremiumPurchaseClickListener clickListener = new PremiumPurchaseClickListener(isSuccess2, mainActivity);
        builder.setPositiveButton(applicationContext.getString(R.string.ok), clickListener);
        Dialog dialog = builder.create();
        dialog.show();
    }
}
