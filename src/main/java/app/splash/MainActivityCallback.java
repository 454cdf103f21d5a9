package app.splash;

import g.j.n3;

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.MainActivity;

/**
 * Holds the main activity for use as an n3.s callback.
 */
public final class MainActivityCallback implements n3.s {
    public final MainActivity activity;

    public MainActivityCallback(MainActivity activity) {this.activity = activity;}
}
