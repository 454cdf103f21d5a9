package tweeter.savetwitter.twittervideodownloader.downloadtwittervideos

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.config.AppConfig
import app.database.entity.FileEntity
import app.download.fragment.DownloadFragment
import app.download.fragment.DownloadedItemsFragment
import app.download.model.DownloadStatus
import app.downloads.listeners.ItemViewType
import com.android.billingclient.api.BillingStandIn
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.AdsStandIn
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.data.AppDatabase
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.MainActivity
import kotlin.concurrent.thread

/** Job J17: the ads of the app's ad manager on the Google Mobile Ads stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AdsTest {

    @Before
    fun resetAds() {
        AdsStandIn.reset()
        FirebaseAnalytics.clearLoggedEvents()
    }

    /**
     * Robolectric runs no content provider, so androidx.startup never attaches ProcessLifecycleOwner
     * to the activities: the test moves the process lifecycle as the device does, and puts it back.
     */
    @After
    fun processToBackground() {
        PremiumSteps.resetProcess()
        // Pause and stop are sent only when the process is at least started, so the registry gets
        // events in a valid order.
        if (ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            processEvents(Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP)
        }
        // ProcessLifecycleOwner is one instance for the whole test JVM, so an observer left
        // attached would react to the next test's lifecycle events.
        AppConfig.appOpenAdManager?.let { ProcessLifecycleOwner.get().lifecycle.removeObserver(it) }
        AppConfig.appOpenAdEnabled = false
    }

    private fun processEvents(vararg events: Lifecycle.Event) {
        // The cast holds because ProcessLifecycleOwner's lifecycle is a LifecycleRegistry, which
        // accepts events set by hand.
        val registry = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        events.forEach { registry.handleLifecycleEvent(it) }
        // After each batch the looper runs for about 300 ms, so work the observers post runs
        // before the caller checks anything.
        AppRun.idle(300)
    }

    /**
     * The trailing space makes the format match whole, so asking for "app" would not count "show
     * app-open ..." lines.
     */
    private fun shows(format: String) = AdsStandIn.events().filter { it.startsWith("show $format ") }

    @Test
    fun startInterstitialLeadsToTheMainScreenAndTheNextWaitsItsMinimumSeconds() {
        val main = AppRun.start(config = AppRun.configWith("show_ad_on_start" to true, "interstitial_min_seconds" to 30))
        // Waits, up to AppRun.idleUntil's 20 s limit, until the run-interstitial load has been
        // logged twice.
        AppRun.idleUntil { AdsStandIn.events().count { it == "load interstitial run-interstitial" } >= 2 }

        assertEquals(listOf("show interstitial run-interstitial in MainActivity"), shows("interstitial"))
        assertTrue(FirebaseAnalytics.loggedEventNames().contains("showedInterstitialOnStart"))
        assertFalse(main.isFinishing)
        assertTrue(AppRun.visibleTexts(main).containsAll(listOf("Download", "Downloaded")))

        // The Downloaded page asks for an interstitial too; the one shown at the start was under 30 s ago.
        main.binding.bottomNavigation.findViewById<View>(R.id.navigation_downloaded).performClick()
        AppRun.idle(500)
        // Still one show: with interstitial_min_seconds at 30, the page's request comes well
        // within the gap.
        assertEquals(1, shows("interstitial").size)
    }

    @Test
    fun watchAdDialogRewardedAdCreditsTheRewardAndShowsTheToast() {
        val main = AppRun.start(config = AppRun.configWith("show_gift_ad_in_toolbar" to true, "download_quota_per_rewarded" to 3))
        // The rewarded ad must be loaded before the menu action, and the quota is read after
        // start, so any later rise comes only from the reward.
        AppRun.idleUntil { AppConfig.adPlatformManager?.isRewardedAdLoaded() == true }
        val quota = AppConfig.downloadQuota

        assertTrue(main.binding.toolbar.menu.performIdentifierAction(R.id.navigation_watch_ad, 0))
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.buttonWatchAd).performClick()
        AppRun.idleUntil { !dialog.isShowing }

        assertEquals(listOf("show rewarded run-rewarded in MainActivity"), shows("rewarded"))
        assertEquals(main.getString(R.string.you_earn_full_speed_opportunities, 3), ShadowToast.getTextOfLatestToast())
        // With download_quota_per_rewarded set to 3, one watched ad raises the quota by exactly 3.
        assertEquals(quota + 3, AppConfig.downloadQuota)
    }

    private fun openDownloadedList(main: MainActivity, files: Int): RecyclerView {
        // The inserts run on a separate thread that the test joins, because Room by default
        // rejects database access on the main thread; each row gets its own fileGuild.
        thread {
            val dao = AppDatabase.getInstance(main).fileDao()
            repeat(files) {
                dao.insert(FileEntity().copy(fileId = 0L, fileGuild = "guid-$it", fileTitle = "clip $it",
                    filePath = "/storage/Movies/clip$it.mp4", downloadStatus = DownloadStatus.DOWNLOADED.status))
            }
        }.join()
        main.binding.bottomNavigation.findViewById<View>(R.id.navigation_downloaded).performClick()
        // Waits until the fragment has loaded items, then gives the adapter 500 ms more to lay out
        // its rows, ad rows included.
        AppRun.idleUntil { main.supportFragmentManager.fragments.any { it is DownloadedItemsFragment && it.items.isNotEmpty() } }
        AppRun.idle(500)
        return main.supportFragmentManager.fragments.filterIsInstance<DownloadedItemsFragment>().single().binding.recyclerView
    }

    /**
     * Returns the adapter positions whose view type is the native ad type.
     */
    private fun nativeAdRows(list: RecyclerView): List<Int> = (0 until list.adapter!!.itemCount)
        .filter { list.adapter!!.getItemViewType(it) == ItemViewType.NATIVE_AD.value }

    @Test
    fun downloadedListPlacesNativeAdsAtTheFirstIndexAndThenEveryFrequencyRows() {
        val main = AppRun.start(config = AppRun.configWith("show_native_ad" to true, "first_native_ad_index" to 1, "native_ad_frequency" to 4))
        val list = openDownloadedList(main, 6)

        // Files 0..5: a medium ad before file 1, a small one before file 4.
        assertEquals(8, list.adapter!!.itemCount)
        // Six files with first index 1 and frequency 4: row 0 is file 0, row 1 an ad, rows 2 to 4
        // files 1 to 3, row 5 an ad, rows 6 and 7 files 4 and 5, giving 8 rows with ads at 1 and
        // 5.
        assertEquals(listOf(1, 5), nativeAdRows(list))
        val adRow = list.findViewHolderForAdapterPosition(1)!!.itemView as android.view.ViewGroup
        assertTrue(adRow.childCount == 1 && adRow.getChildAt(0) is NativeAdView)
    }

    @Test
    fun downloadedListHasNoNativeAdsWithShowNativeAdOff() {
        val main = AppRun.start(config = AppRun.configWith("show_native_ad" to false))
        val list = openDownloadedList(main, 6)

        assertEquals(6, list.adapter!!.itemCount)
        assertEquals(emptyList<Int>(), nativeAdRows(list))
        // With the flag off, no native load is requested at all, not merely none placed.
        assertFalse(AdsStandIn.events().any { it.startsWith("load native") })
    }

    @Test
    fun downloadPageShowsTheMrecAndLoadsItAgainWhenTheOptionsSheetCloses() {
        val main = AppRun.start(config = AppRun.configWith("show_banner" to true))
        val page = main.supportFragmentManager.fragments.filterIsInstance<DownloadFragment>().single()
        val mrecLoads = { AdsStandIn.events().count { it == "load banner 300x250_as run-mrec" } }
        val before = mrecLoads()

        assertTrue(page.binding.contentLayout.isShown && page.binding.contentLayout.getChildAt(0) is AdView)
        page.binding.editText.setText("https://twitter.com/someone/status/1234567895")
        page.binding.buttonSubmit.performClick()
        val sheet = ShadowDialog.getLatestDialog()
        // A missing progress view gives null, which is not false, so the wait goes on until the
        // view exists and is hidden.
        AppRun.idleUntil { sheet.findViewById<View>(R.id.progressBarLoading)?.isShown == false }
        AppRun.idle(300)
        // The sheet's own native ad leaves the page's MREC in place.
        assertTrue(page.binding.contentLayout.getChildAt(0) is AdView)
        sheet.cancel()
        AppRun.idle(300)

        assertTrue(before >= 1)
        // Closing the sheet causes exactly one more MREC load.
        assertEquals(before + 1, mrecLoads())
    }

    /** The app comes up (the first resume loads the ad), goes to the background and returns. */
    private fun leaveAndReturn() {
        processEvents(Lifecycle.Event.ON_START, Lifecycle.Event.ON_RESUME)
        processEvents(Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP)
        processEvents(Lifecycle.Event.ON_START, Lifecycle.Event.ON_RESUME)
    }

    @Test
    fun appOpenAdShowsOnReturnWhenEnabled() {
        AppRun.start(config = AppRun.configWith("app_open_ad_enabled" to true))
        leaveAndReturn()

        // Exactly one app-open show is logged over the whole start, leave and return sequence.
        assertEquals(listOf("show app-open run-app-open in MainActivity"), shows("app-open"))
        assertTrue(FirebaseAnalytics.loggedEventNames().contains("showedAppOpenAdOnStart"))
    }

    @Test
    fun appOpenAdStaysAwayWhenDisabled() {
        AppRun.start(config = AppRun.configWith("app_open_ad_enabled" to false))
        leaveAndReturn()

        // With the flag off, not a single app-open show is logged after the return.
        assertEquals(emptyList<String>(), shows("app-open"))
    }

    /** Buying premium on the Downloaded page reloads it: the rows that held ads are files again. */
    @Test
    fun premiumBoughtOnTheDownloadedListTurnsItsAdRowsBackIntoFiles() {
        // Same ad layout as the placement test, with in-app billing switched on.
        val main = AppRun.start(config = AppRun.configWith("show_native_ad" to true, "first_native_ad_index" to 1, "native_ad_frequency" to 4, "is_inapp_active" to true))
        val list = openDownloadedList(main, 6)
        assertEquals(listOf(1, 5), nativeAdRows(list))
        BillingStandIn.approveNextPurchase()
        PremiumSteps.clickMenu(main, R.id.navigation_premium)
        (PremiumSteps.latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Six rows means the list holds only the six files again.
        AppRun.idleUntil { list.adapter!!.itemCount == 6 }
        assertEquals(emptyList<Int>(), nativeAdRows(list))
    }
}
