/*
 * Handles a tap on a family-apps list item. It logs a clickFamilyAppInFamily analytics event with
 * the item's name, then looks up the item's package_name among installed packages. An installed
 * app is started through its launch intent. A missing app gets its store listing, first through
 * the market scheme and then through the web URL.
 */
package app.splash

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import app.downloads.listeners.FamilyAppsAdapter
import app.media.util.FirebaseAnalyticsLogger
import org.json.JSONObject
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.FamilyAppsActivity

/**
 * Opens a family app if it is installed, otherwise its store page.
 */
class FamilyAppLaunchListener(
    private val familyAppsActivity: FamilyAppsActivity
) : FamilyAppsAdapter.OnItemClickListener {

    override fun onItemClick(item: JSONObject, index: Int) {
        // "app_name" is the app's short name with every space removed.
        val bundle = Bundle().apply {
            putString("app_name", item.getString("short_name").replace(" ", ""))
        }
        FirebaseAnalyticsLogger.firebaseAnalyticWrapper.firebaseAnalytics.logEvent(
            "clickFamilyAppInFamily",
            bundle
        )
        val context = familyAppsActivity.applicationContext
        val packageName = item.getString("package_name")
        // Any exception from getPackageInfo, including the not-found error for an absent package,
        // counts as not installed.
        val installed = try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (_: Exception) {
            false
        }
        if (!installed) {
            // If starting the market-scheme intent throws, the web store URL is tried instead.
            try {
                familyAppsActivity.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
                )
            } catch (_: Exception) {
                familyAppsActivity.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                    )
                )
            }
        } else {
            // apply yields the intent itself, so the toast shows only when
            // getLaunchIntentForPackage returns null.
            context.packageManager.getLaunchIntentForPackage(packageName)?.apply {
                context.startActivity(this)
            } ?: Toast.makeText(
                context,
                "No application installed",
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
