/*
 * Each call returns a new DownloadedItemsFragment constructed with true.
 */
package app.splash

import app.download.fragment.DownloadedItemsFragment

object AdFreeStateFactory : () -> Any {
    override fun invoke(): Any = DownloadedItemsFragment(true)
}
