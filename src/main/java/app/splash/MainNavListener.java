/*
 * The boolean returned to the bottom navigation view decides whether the tapped item becomes the
 * selected one. Only the two page items return true.
 */
package app.splash;

import android.content.Intent;
import android.view.MenuItem;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R;
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.MainActivity;
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.PrivateFolderLoginActivity;

/**
 * Holds the main activity for use as a BottomNavigationView.OnNavigationItemSelectedListener:
 * a page item shows its page, the private-folder item opens the PIN screen.
 */
public final class MainNavListener implements BottomNavigationView.OnNavigationItemSelectedListener {
    public final MainActivity activity;

    public MainNavListener(MainActivity activity) {this.activity = activity;}

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Returns false after launching the PIN screen, so the bar keeps its current item selected
        // instead of the private-folder item.
        if (id == R.id.navigation_private_folder) {
            activity.startActivity(new Intent(activity, PrivateFolderLoginActivity.class));
            return false;
        }
        if (id == R.id.navigation_download) {
            // navigation_download maps to page index 0 and navigation_downloaded to index 1.
            activity.showPage(0);
            return true;
        }
        if (id == R.id.navigation_downloaded) {
            activity.showPage(1);
            return true;
        }
        // An unmatched id changes no page and leaves the selection as it was.
        return false;
    }
}
