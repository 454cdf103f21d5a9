package app.splash;

import android.app.Dialog;
import android.content.Context;

import androidx.appcompat.app.AlertController;

import e.b.c.AlertDialog;

import j.q.b.Intrinsics;
import j.q.b.i_2;
import j.q.b.l_2;

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R;
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.MainActivity;

/**
 * Shows a one-button result dialog on the main activity, using the title and message kept in
 * shared holders.
 */
public final class ShowResultDialogRunnable implements Runnable {
    public final MainActivity activity;
    public final i_2 isSuccess;
    public final l_2 message;
    public final l_2 title;

    public ShowResultDialogRunnable(MainActivity activity, l_2 title, l_2 message, i_2 isSuccess) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.isSuccess = isSuccess;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = activity;
        l_2 title2 = title;
        l_2 message2 = message;
        i_2 isSuccess2 = isSuccess;
        Intrinsics.e(mainActivity, "this$0");
        Intrinsics.e(title2, "$title");
        Intrinsics.e(message2, "$message");
        Intrinsics.e(isSuccess2, "$isSuccess");
        // Holder values are read when run() executes, not at construction, so later changes to
        // them are the ones displayed.
        String titleText = (String) title2.element;
        String messageText = (String) message2.element;
        Context applicationContext = mainActivity.getApplicationContext();
        Intrinsics.d(applicationContext, "activity.applicationContext");
        // The dialog is built on the activity because it needs a window token; the application
        // context only resolves the OK label.
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        AlertController.AlertParams params = builder.a;
        params.d = titleText;
        params.f = messageText;
        // What OK does depends on isSuccess, which is passed through together with the activity.
        PremiumPurchaseClickListener clickListener = new PremiumPurchaseClickListener(isSuccess2, mainActivity);
        builder.c(applicationContext.getString(R.string.ok), clickListener);
        Dialog dialog = builder.a();
        Intrinsics.d(dialog, "builder.create()");
        dialog.show();
    }
}
