/*
 * Defines the contract that each ad network adapter implements: SDK setup, then load and show
 * calls for banner, interstitial, rewarded, MREC and native formats, plus readiness checks keyed
 * by an integer format. Load calls report through an AdLoadListener, and show calls report through
 * an AdEventListener. Every load and show takes an adIndex that defaults to 0, letting callers
 * pick among several ads. Only the view helpers and the placement list are implemented here.
 */
package ads.platform

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.google.android.gms.ads.nativead.NativeAd

abstract class BaseAdPlatform(appId: String) {



    /**
     * Mutable and empty at construction; adapters or callers fill it with placement groups.
     */
    var placementGroups = ArrayList<AdPlacementGroupModel>()

    abstract fun isFormatLoaded(format: Int): Boolean
    abstract fun isFormatReady(format: Int): Boolean
    abstract fun pauseAds(activity: Activity)
    abstract fun resumeAds(activity: Activity)
    abstract fun initializeSdk(context: Context)

    abstract fun getAds(activity: Activity, adIndex: Int = 0): ArrayList<Any>

    abstract fun isFormatEnabled(format: Int): Boolean

    abstract fun isFormatAvailable(format: Int): Boolean

    fun isAttached(group: ViewGroup?): Boolean {
        // A view counts as attached only when it is non-null and currently has a parent.
        return group != null && group.parent != null
    }

    /**
     * Removes the view from its parent so it can be added to another container; returns false,
     * leaving everything unchanged, when the view is null or has no parent.
     */
    fun detachFromParent(group: ViewGroup?): Boolean {
        if (isAttached(group)) {
            (group?.parent as ViewGroup).removeView(group)
            return true
        }

        return false
    }


    abstract fun getPlatform(): AdPlatform

    abstract fun setAppId(appId: String)

    abstract fun initialize(activity: Activity)

    abstract fun loadBanner(
        activity: Activity, containerId: Int, listener: AdLoadListener, adIndex: Int = 0
    )

    abstract fun showBanner(
        activity: Activity, container: RelativeLayout, listener: AdEventListener, adIndex: Int = 0
    )

    abstract fun loadInterstitial(activity: Activity, listener: AdLoadListener, adIndex: Int = 0)

    abstract fun showInterstitial(activity: Activity, listener: AdEventListener, adIndex: Int = 0)

    abstract fun loadRewarded(activity: Activity, listener: AdLoadListener, adIndex: Int = 0)

    abstract fun showRewarded(activity: Activity, listener: AdEventListener, adIndex: Int = 0)

    abstract fun showMrec(
        activity: Activity, container: RelativeLayout, listener: AdEventListener, adIndex: Int = 0
    )
    /**
     * Returns the loaded native ad, or null when none is available.
     */
    abstract fun loadNativeAd(
        activity: Activity, containerId: Int,listener: AdEventListener, adIndex: Int = 0
    ):NativeAd?

}
