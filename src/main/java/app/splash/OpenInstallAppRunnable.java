/*
 * Replaces the main activity with the install-new-app screen by starting InstallNewAppActivity and
 * then finishing the main activity.
 */
package app.splash;

import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.InstallNewAppActivity;
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.MainActivity;

public final class OpenInstallAppRunnable implements Runnable {
    public final MainActivity activity;

    public OpenInstallAppRunnable(MainActivity activity) {this.activity = activity;}

    @Override
    public final void run() {
        MainActivity mainActivity = activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        mainActivity.startActivity(new Intent(mainActivity, InstallNewAppActivity.class));
        // Finishing after the start removes the main activity from the back stack, so pressing
        // back on the new screen does not return to it.
        mainActivity.finish();
    }
}
