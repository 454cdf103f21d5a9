package app.splash;

import android.app.Dialog;
import android.content.Context;

import androidx.appcompat.app.AlertController;

import e.b.c.AlertDialog;

import j.q.b.Intrinsics;
import j.q.b.i_2;
import j.q.b.l_2;

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R;
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.PreferencesActivity;

/**
 * Shows a one-button result dialog on the preferences screen, built like the main screen's version
 * but with ConfirmClickListener.
 */
public final class ShowPreferencesDialogRunnable implements Runnable {
    public final PreferencesActivity activity;
    public final i_2 isSuccess;
    public final l_2 message;
    public final l_2 title;

    public ShowPreferencesDialogRunnable(PreferencesActivity activity, l_2 title, l_2 message, i_2 isSuccess) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.isSuccess = isSuccess;
    }

    @Override
    public final void run() {
        PreferencesActivity preferencesActivity = activity;
        l_2 title2 = title;
        l_2 message2 = message;
        i_2 isSuccess2 = isSuccess;
        Intrinsics.e(preferencesActivity, "this$0");
        Intrinsics.e(title2, "$title");
        Intrinsics.e(message2, "$message");
        Intrinsics.e(isSuccess2, "$isSuccess");
        // Title and message are read from their holders at run time, so values set after
        // construction are the ones displayed.
        String titleText = (String) title2.element;
        String messageText = (String) message2.element;
        Context applicationContext = preferencesActivity.getApplicationContext();
        Intrinsics.d(applicationContext, "activity.applicationContext");
        // The activity supplies the dialog's window; the application context only resolves the OK
        // label.
        AlertDialog.Builder builder = new AlertDialog.Builder(preferencesActivity);
        AlertController.AlertParams params = builder.a;
        params.d = titleText;
        params.f = messageText;
        // ConfirmClickListener receives only isSuccess and no reference to the activity.
        ConfirmClickListener clickListener = new ConfirmClickListener(isSuccess2);
        builder.c(applicationContext.getString(R.string.ok), clickListener);
        Dialog dialog = builder.a();
        Intrinsics.d(dialog, "builder.create()");
        dialog.show();
    }
}
