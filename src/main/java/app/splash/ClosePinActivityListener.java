package app.splash;

import android.app.Activity;
import android.view.View;

import j.q.b.Intrinsics;

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.PrivateFolderLoginActivity;

/**
 * Closes the PIN screen on click; nothing is saved or checked first.
 */
public final class ClosePinActivityListener implements View.OnClickListener {
    public final PrivateFolderLoginActivity activity;

    public ClosePinActivityListener(PrivateFolderLoginActivity activity) {this.activity = activity;}

    @Override
    public final void onClick(View view) {
        Activity activity2 = activity;
        Intrinsics.e(activity2, "this$0");
        activity2.finish();
    }
}
