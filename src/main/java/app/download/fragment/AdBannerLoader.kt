/*
 * When a dismissal is reported, loads an MREC ad into the download fragment's content layout, but
 * only if the fragment still has an activity, is visible, and an ad platform manager is
 * configured.
 */
package app.download.fragment

import ads.platform.AdPlatformManager
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import app.config.AppConfig
import app.download.ui.DismissListener

class AdBannerLoader(private val fragment: DownloadFragment) : DismissListener {
    override fun onDismiss(): Unit {
        val act: FragmentActivity = fragment.activity ?: return
        if (!fragment.isVisible) return
        val platform: AdPlatformManager? = AppConfig.adPlatformManager
        if (platform != null) {
            val container: RelativeLayout = fragment.binding.contentLayout
            platform.loadMrecAd(act, container)
        }
    }
}
