package tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import app.config.AppConfig
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R

/**
 * Shown instead of the main screen when the config asks users to move to the new app
 * ("redirect_to_new_app"): a tap opens the store page of "new_app_package_name".
 */
class InstallNewAppActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_install_new_app)
        findViewById<ImageView>(R.id.imageViewNewApp).setImageDrawable(applicationInfo.loadIcon(packageManager))
        findViewById<View>(R.id.layoutInstallNewApp).setOnClickListener { openStorePage() }
    }

    /** The market: link needs a store app; without one the web store page opens. */
    private fun openStorePage() {
        val packageName = AppConfig.newAppPackageName
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (_: Exception) {
            startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
            )
        }
    }
}
