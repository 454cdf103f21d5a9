package app.splash;

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.MainActivity;

/**
 * Holds the main activity for an outside SDK's callback; nothing calls it.
 */
public final class MainActivityCallback {
    public final MainActivity activity;

    public MainActivityCallback(MainActivity activity) {this.activity = activity;}
}
