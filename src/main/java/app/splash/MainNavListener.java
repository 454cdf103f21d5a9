package app.splash;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.MainActivity;

/**
 * Holds the main activity for use as a BottomNavigationView.b_2 listener.
 */
public final class MainNavListener implements BottomNavigationView.b_2 {
    public final MainActivity activity;

    public MainNavListener(MainActivity activity) {this.activity = activity;}
}
