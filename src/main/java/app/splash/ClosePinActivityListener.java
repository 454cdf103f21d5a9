/*
 * Closes the PIN screen when the bound view is tapped, by finishing the PrivateFolderLoginActivity
 * it holds.
 */
package app.splash;

import android.app.Activity;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.PrivateFolderLoginActivity;

public final class ClosePinActivityListener implements View.OnClickListener {
    public final PrivateFolderLoginActivity activity;

    public ClosePinActivityListener(PrivateFolderLoginActivity activity) {this.activity = activity;}

    @Override
    public final void onClick(View view) {
        Activity activity2 = activity;
        // A null activity throws here with the Kotlin null-check message instead of failing inside
        // finish().
        Intrinsics.checkNotNullParameter(activity2, "this$0");
        activity2.finish();
    }
}
