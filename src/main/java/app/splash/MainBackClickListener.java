/*
 * Routes a tap on its view to the main activity's onBackPressed, the same handling the system back
 * button triggers.
 */
package app.splash;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.MainActivity;

public final class MainBackClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public MainBackClickListener(MainActivity activity) {this.activity = activity;}

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = activity;
        // Fails fast with a Kotlin null-check exception if the activity is null.
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        mainActivity.onBackPressed();
    }
}
