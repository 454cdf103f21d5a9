/*
 * Resets the main activity's dialogShowing flag to false whenever the dialog it is attached to is
 * dismissed, whether through a button, a back press or a cancel.
 */
package app.splash;

import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.MainActivity;

public final class MainDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;

    public MainDismissListener(MainActivity activity) {this.activity = activity;}

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        MainActivity mainActivity = activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        mainActivity.dialogShowing = false;
    }
}
