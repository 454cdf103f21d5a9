/*
 * Exercises the main screen of a started MainActivity: its bottom navigation, the badge on the
 * Download item and the exit sheet shown on back. The click extension taps a navigation item and
 * idles so the fragment transaction settles. page reads whichever fragment currently sits in the
 * container. The badge test queues entries in DownloadQueue and posts EventDownloadStatusChanged
 * on the default EventBus; only after a post does the badge count change.
 */
package tweeter.savetwitter.twittervideodownloader.downloadtwittervideos

import android.view.View
import app.database.entity.FileEntity
import app.download.DownloadQueue
import app.download.fragment.DownloadFragment
import app.download.fragment.DownloadedItemsFragment
import app.download.model.DownloadStatus
import app.download.model.EventDownloadStatusChanged
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.MainActivity
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.PrivateFolderLoginActivity

/** J2: the main screen's bottom navigation, its active-downloads badge and the exit sheet. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    private fun MainActivity.click(itemId: Int) {
        binding.bottomNavigation.findViewById<View>(itemId).performClick()
        // Idles 500 ms so the fragment swap, or a started activity, lands before the assertions.
        AppRun.idle(500)
    }

    /**
     * Looked up by container id, so it reflects the latest replacement and not the first fragment
     * added.
     */
    private val MainActivity.page get() = supportFragmentManager.findFragmentById(binding.fragmentContainer.id)

    @Test
    fun bottomNavigationShowsEachPageAndOpensThePrivateFolder() {
        val main = AppRun.start()
        assertTrue(main.page is DownloadFragment)
        assertEquals(listOf("Download", "Downloaded", "Private folder"), AppRun.visibleTexts(main.binding.bottomNavigation))

        main.click(R.id.navigation_downloaded)
        assertTrue(main.page is DownloadedItemsFragment)
        assertTrue(AppRun.visibleTexts(main).containsAll(listOf("Video Downloader", "No downloaded files yet.")))

        main.click(R.id.navigation_download)
        assertTrue(main.page is DownloadFragment)
        assertTrue(AppRun.visibleTexts(main).contains("Extract"))

        main.click(R.id.navigation_private_folder)
        // The private folder item starts an activity instead of swapping pages, and the selection
        // stays on Download.
        assertEquals(PrivateFolderLoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals(R.id.navigation_download, main.binding.bottomNavigation.selectedItemId)
    }

    @Test
    fun badgeShowsTheActiveDownloadsAsTheirStatusChanges() {
        val main = AppRun.start()
        val badge = main.binding.bottomNavigation.getOrCreateBadge(R.id.navigation_download)
        // A badge that is hidden at start means no active downloads are counted yet.
        assertFalse(badge.isVisible)

        // Each status gets its own guid, so the queue accepts all three.
        val files = listOf(DownloadStatus.DOWNLOADING, DownloadStatus.PAUSED, DownloadStatus.WAITING).map {
            FileEntity().copy(fileGuild = "guid-$it", downloadStatus = it.status)
        }
        files.forEach { DownloadQueue.enqueue(it, false) }
        EventBus.getDefault().post(EventDownloadStatusChanged(files[0], DownloadStatus.DOWNLOADING))
        AppRun.idle(300)
        assertTrue(badge.isVisible)
        // Two of the three entries count. After the downloading one finishes the count drops to
        // one, so exactly one of PAUSED and WAITING counts as active.
        assertEquals(2, badge.number)

        // The queued entry itself is marked downloaded before the event is posted.
        files[0].downloadStatus = DownloadStatus.DOWNLOADED.status
        EventBus.getDefault().post(EventDownloadStatusChanged(files[0], DownloadStatus.DOWNLOADED))
        AppRun.idle(300)
        assertEquals(1, badge.number)
        // A finished download also shows the success toast.
        assertEquals("Download successful", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backOpensTheExitSheetThatClosesOrClosesTheApp() {
        val main = AppRun.start()
        // The activity keeps a single sheet object, so the same instance is checked across both
        // back presses.
        val sheet = main.backpressExitBottomSheetDialog

        main.onBackPressed()
        AppRun.idle(300)
        assertTrue(sheet.isShowing)
        assertEquals(listOf("Tap here to exit"), AppRun.visibleTexts(sheet.window!!.decorView))

        sheet.cancel() // a touch outside the sheet
        AppRun.idle(300)
        assertFalse(sheet.isShowing)
        // Cancelling only hides the sheet; the activity keeps running.
        assertFalse(main.isFinishing)

        main.onBackPressed()
        AppRun.idle(300)
        assertTrue(sheet.isShowing)
        // Tapping the sheet's text finishes the activity.
        sheet.findViewById<View>(R.id.textView)!!.performClick()
        AppRun.idle(300)
        assertFalse(sheet.isShowing)
        assertTrue(main.isFinishing)
    }
}
