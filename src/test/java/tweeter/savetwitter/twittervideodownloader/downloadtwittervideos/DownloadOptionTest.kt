/*
 * Drives the Download page of MainActivity under Robolectric: a tweet link is typed and submitted,
 * the first entry of the options sheet is tapped, and each test follows the row that results
 * through downloading, pausing, resuming, cancelling, failing or finishing. Switches on
 * SiteStandIn (the mediaStall latch and the mediaFails, mediaIgnoresRange and mediaChunked flags)
 * decide how media is answered, so tests set them before a download starts, and the @Before and
 * @After methods put them back. Outcomes are read in three places: the page's list and navigation
 * badges, FileEntity rows read from AppDatabase on a separate thread, and the MediaStore file's
 * bytes compared with served(). main and page exist only after start(); options() calls it when no
 * test has.
 */
package tweeter.savetwitter.twittervideodownloader.downloadtwittervideos

import android.Manifest
import android.content.ClipboardManager
import android.content.Intent
import android.content.ContentUris
import android.net.Uri
import android.provider.MediaStore
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.config.App
import app.database.entity.FileEntity
import app.download.DownloadCallback
import app.download.DownloadQueue
import app.download.fragment.DownloadFragment
import app.download.model.DownloadOption
import app.download.model.DownloadStatus
import app.downloads.listeners.DownloadOptionsAdapter
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import sites.SiteStandIn
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.data.AppDatabase
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.MainActivity
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.PlayVideoActivity
import java.io.File
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.runBlocking

/** J10, J11: an option chosen in the sheet of the Download page is downloaded, listed and played. */
@RunWith(RobolectricTestRunner::class)
class DownloadOptionTest {

    /**
     * A getter, so each use asks RuntimeEnvironment for the current application rather than
     * holding one across tests.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Both are set only by start(); reading either before it throws, since they are lateinit.
     */
    private lateinit var main: MainActivity
    private lateinit var page: DownloadFragment

    @Before
    fun grantStorage() {
        // These switches live on SiteStandIn itself rather than on this test instance, so values
        // left by an earlier test would carry over without this reset.
        SiteStandIn.mediaFails = false
        SiteStandIn.mediaStall = null
        SiteStandIn.mediaIgnoresRange = false
        SiteStandIn.mediaChunked = false
        FirebaseAnalytics.clearLoggedEvents()
        // Both storage permissions are granted to the application before any activity starts, so
        // the download and MediaStore steps run with them already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * The Download page is the first DownloadFragment among the activity's fragments; a test that
     * needs another config calls this with it before options(), which then keeps that activity.
     */
    private fun start(config: File = AppRun.runConfig) {
        main = AppRun.start(config = config)
        page = main.supportFragmentManager.fragments.filterIsInstance<DownloadFragment>().first()
    }

    @After
    fun releaseMedia() {
        // Counts down any latch still set, so a thread still waiting on it is released before the
        // next test starts.
        SiteStandIn.mediaStall?.countDown()
        SiteStandIn.mediaStall = null
        SiteStandIn.mediaFails = false
        SiteStandIn.mediaIgnoresRange = false
        SiteStandIn.mediaChunked = false
    }

    /** Types the link of a tweet with a video into the field, presses Extract and waits for the sheet's options. */
    private fun options(): RecyclerView {
        // Starts with the default config only when no test has already called start().
        if (!::main.isInitialized) start()
        page.binding.editText.setText("https://twitter.com/someone/status/1234567895")
        page.binding.buttonSubmit.performClick()
        var list: RecyclerView? = null
        AppRun.idleUntil {
            // The sheet is a dialog, so its list is looked up in the latest dialog on every check
            // until it has at least one child row.
            list = ShadowDialog.getLatestDialog()?.findViewById(R.id.recyclerViewDownloadOptions)
            (list?.childCount ?: 0) > 0
        }
        // The !! cannot fail here, because the wait above ends only when the list exists and has a
        // child.
        return list!!
    }

    /** Taps the download button of the sheet's first option and returns that option. */
    private fun downloadFirstOption(): DownloadOption {
        val list = options()
        // The option is read from the adapter before the tap, so the test knows which downloadUrl
        // the row must end up holding.
        val option = (list.adapter as DownloadOptionsAdapter).items[0]
        list.getChildAt(0).findViewById<View>(R.id.imageViewDownload).performClick()
        return option
    }

    /** The bytes the stand-in serves for a media URL (/media/<name>?size=<n>). */
    private fun served(url: String): ByteArray {
        val uri = Uri.parse(url)
        // The path minus "/media/" gives the name and the size query gives the length: a URL
        // ending "/media/clip?size=5" asks Media.bytes for "clip" with size 5.
        return SiteStandIn.Media.bytes(uri.path!!.removePrefix("/media/"), uri.getQueryParameter("size")!!.toInt())
    }

    private fun rows(): List<FileEntity> {
        var rows: List<FileEntity> = emptyList()
        // Every DownloadStatus value is passed, so rows of any status come back; the query runs on
        // its own thread and join() blocks until it ends, because Room will not run it on the main
        // thread.
        Thread { rows = AppDatabase.getInstance(app).fileDao().getFilesByTypes(*DownloadStatus.values().map { it.status }.toIntArray()) }
            .apply { start() }.join()
        return rows
    }

    /** The file of the row's media store entry (its _data path); null when the entry is gone. */
    private fun savedFile(row: FileEntity): File? =
        app.contentResolver.query(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row.mediaStoreId),
            arrayOf(MediaStore.MediaColumns.DATA), null, null, null)!!
            .use { if (it.moveToFirst()) File(it.getString(0)) else null }

    /** The row's overflow menu as shown: its list of visible items. */
    private fun overflowMenu(row: View): ListView {
        row.findViewById<View>(R.id.imageViewPopupMenu).performClick()
        // Lets the popup open before its window is read.
        AppRun.idle(100)
        // Depth-first search that returns the first ListView found in the popup's content view, or
        // null when it holds none.
        fun find(view: View): ListView? = view as? ListView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        return find(shadowOf(app).latestPopupWindow.contentView)!!
    }

    /**
     * Maps each visible entry to its MenuItem id, in the order the popup lists them.
     */
    private fun ListView.itemIds() = (0 until adapter.count).map { (adapter.getItem(it) as MenuItem).itemId }

    private fun ListView.choose(id: Int) {
        // The entry is found by id rather than by text, so these tests do not depend on the menu's
        // strings.
        val position = itemIds().indexOf(id)
        performItemClick(null, position, adapter.getItemId(position))
        AppRun.idle(100)
    }

    /** The first row of the active list, once it shows the given status. */
    private fun activeRow(status: DownloadStatus): View {
        // Both the data item's status and an existing child view are required, because the status
        // can change before the RecyclerView lays out a row; the extra 500 ms idle comes before
        // child 0 is read.
        AppRun.idleUntil { page.items.firstOrNull()?.downloadStatus == status.status && page.binding.recyclerView.childCount > 0 }
        AppRun.idle(500)
        return page.binding.recyclerView.getChildAt(0)
    }

    @Test
    fun chosenOptionIsDownloadedListedAndRecorded() {
        // The latch is set before the tap, so the row can be seen in DOWNLOADING, and it stays
        // there until stall.countDown() further down.
        val stall = CountDownLatch(1).also { SiteStandIn.mediaStall = it }
        val option = downloadFirstOption()

        val row = activeRow(DownloadStatus.DOWNLOADING)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.imageViewPauseDownload).visibility)
        // One running download shows as a badge of 1 on the Download tab.
        assertEquals(1, main.binding.bottomNavigation.getBadge(R.id.navigation_download)?.number)

        stall.countDown()
        // The database row is awaited first and the emptied list second: a finished download
        // leaves the active list.
        AppRun.idleUntil { rows().firstOrNull()?.downloadStatus == DownloadStatus.DOWNLOADED.status }
        AppRun.idleUntil { page.binding.recyclerView.childCount == 0 }
        val stored = rows().single()
        // The saved file must hold exactly the served bytes, and the stored fileSize must equal
        // their count.
        assertArrayEquals(served(option.downloadUrl), savedFile(stored)!!.readBytes())
        assertEquals(served(option.downloadUrl).size.toLong(), stored.fileSize)
        // Once nothing is active, the Download badge is hidden while the Downloaded badge counts
        // the single finished file.
        assertEquals(false, main.binding.bottomNavigation.getBadge(R.id.navigation_download)?.isVisible)
        assertEquals(1, main.binding.bottomNavigation.getBadge(R.id.navigation_downloaded)?.number)
    }

    @Test
    fun previewOpensThePlayerWithTheOptionsUrl() {
        val list = options()
        val option = (list.adapter as DownloadOptionsAdapter).items[0]
        list.getChildAt(0).findViewById<View>(R.id.imageViewItemPlayIcon).performClick()
        // Robolectric records the started intent without launching it, so the player is built by
        // hand from that same intent to read the URL it plays.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(PlayVideoActivity::class.java.name, started.component?.className)

        val player = Robolectric.buildActivity(PlayVideoActivity::class.java, started).setup().get()
        assertEquals(option.downloadUrl, player.binding.videoPlayer.jzDataSource.currentUrl)
    }

    /** Starts a download of the first option, pauses it from its row halfway and returns the option. */
    private fun pausedDownload(): DownloadOption {
        // The latch holds the transfer in DOWNLOADING long enough for the pause button to be
        // tapped.
        val stall = CountDownLatch(1).also { SiteStandIn.mediaStall = it }
        val option = downloadFirstOption()
        activeRow(DownloadStatus.DOWNLOADING).findViewById<View>(R.id.imageViewPauseDownload).performClick()
        // mediaStall is cleared before the latch is released, so the later resume finds no latch
        // and runs to the end.
        SiteStandIn.mediaStall = null
        stall.countDown()
        // A paused row shows its resume button.
        assertEquals(View.VISIBLE, activeRow(DownloadStatus.PAUSED).findViewById<View>(R.id.imageViewResumeDownload).visibility)
        return option
    }

    /** Taps resume on the paused row and checks that its file ends up holding the served bytes, once. */
    private fun resumeIntoTheSameFile(option: DownloadOption) {
        // The paused file must be partial: with 100 served bytes, its length must be between 1 and
        // 99.
        val file = savedFile(rows().single { it.downloadStatus == DownloadStatus.PAUSED.status })!!
        assertTrue(file.length() in 1 until served(option.downloadUrl).size)

        page.binding.recyclerView.getChildAt(0).findViewById<View>(R.id.imageViewResumeDownload).performClick()
        AppRun.idleUntil { rows().single().downloadStatus == DownloadStatus.DOWNLOADED.status }
        // The resumed download must write into the file the paused one started, not into a new
        // entry.
        assertEquals(file, savedFile(rows().single()))
        assertArrayEquals(served(option.downloadUrl), file.readBytes())
        // The stored size after resuming equals the served size, so the first part is not counted
        // twice.
        assertEquals(served(option.downloadUrl).size.toLong(), rows().single().fileSize)
    }

    @Test
    fun pausedDownloadResumesIntoTheSameFile() = resumeIntoTheSameFile(pausedDownload())

    /** A server that ignores Range sends the whole file (200): it is written from the start, not after the stored part. */
    @Test
    fun resumeAnsweredWithTheWholeFileWritesItOnce() {
        val option = pausedDownload()
        // Set after the pause, so only the request made by the resume is answered this way.
        SiteStandIn.mediaIgnoresRange = true
        resumeIntoTheSameFile(option)
    }

    /** A 206 answer with no length and no Accept-Ranges is the rest of the file: none of it is skipped. */
    @Test
    fun resumeAnsweredInPartWithoutALengthKeepsThePartWhole() {
        val option = pausedDownload()
        // As above, only the resume's request gets this kind of answer.
        SiteStandIn.mediaChunked = true
        resumeIntoTheSameFile(option)
    }

    /**
     * Resumed with a copy of the queued entry (a row read back from the database), the queued entry
     * shows the download, so a second resume while it runs starts no other.
     */
    @Test
    fun resumeWithACopyOfTheEntryRunsOneDownload() {
        val option = pausedDownload()
        // The row read back from the database is a separate object with the same contents as the
        // entry the queue holds.
        val copy = rows().single()
        val statuses = mutableListOf<Int>()
        val callback = object : DownloadCallback() {
            override fun onProgressChanged(fileEntity: FileEntity, progress: Int) {
                statuses += fileEntity.downloadStatus
                // Only on the first progress report does the callback call resume a second time,
                // with the same copy and no callback, while the first download is running.
                if (statuses.size == 1) runBlocking { DownloadQueue.resume(app, copy, null) }
            }
            override fun onStatusChanged(fileEntity: FileEntity, downloadStatusEnum: DownloadStatus) {}
            override fun onDownloadResumed(fileEntity: FileEntity) {}
        }
        // offMain blocks until resume returns; the checks that follow read DOWNLOADED without
        // waiting, so that resume comes back only once the download has finished.
        offMain { runBlocking { DownloadQueue.resume(app, copy, callback) } }

        // Every progress report must carry DOWNLOADING; any other status would mean the second
        // resume disturbed the running download.
        assertEquals(listOf(DownloadStatus.DOWNLOADING.status), statuses.distinct())
        assertEquals(DownloadStatus.DOWNLOADED.status, rows().single().downloadStatus)
        assertArrayEquals(served(option.downloadUrl), savedFile(rows().single())!!.readBytes())
    }

    @Test
    fun cancelRemovesTheListItemTheFileAndTheRow() {
        pausedDownload()
        val file = savedFile(rows().single())!!

        // Cancelling a paused row must clear the list, the database row and the partial file, and
        // leave DownloadQueue with no active download.
        page.binding.recyclerView.getChildAt(0).findViewById<View>(R.id.imageViewCancelDownload).performClick()
        AppRun.idleUntil { page.binding.recyclerView.childCount == 0 }
        AppRun.idleUntil { rows().isEmpty() }
        assertFalse(file.exists())
        assertEquals(0, DownloadQueue.countActive())
    }

    @Test
    fun cancelWhileDownloadingRemovesTheListItemTheFileAndTheRow() {
        val stall = CountDownLatch(1).also { SiteStandIn.mediaStall = it }
        downloadFirstOption()
        val row = activeRow(DownloadStatus.DOWNLOADING)
        val file = savedFile(rows().single())!!

        // Cancel is tapped while the transfer is held; the latch is released afterwards, so the
        // held request can return after the cancel.
        row.findViewById<View>(R.id.imageViewCancelDownload).performClick()
        stall.countDown()
        AppRun.idleUntil { rows().isEmpty() && page.binding.recyclerView.childCount == 0 }
        assertFalse(file.exists())
    }

    @Test
    fun activeRowOpensThePlayerAndItsMenuCopiesAndOpensThePage() {
        val stall = CountDownLatch(1).also { SiteStandIn.mediaStall = it }
        val option = downloadFirstOption()
        val row = activeRow(DownloadStatus.DOWNLOADING)
        val stored = rows().single()

        // The row's image opens the player with the option's downloadUrl as its "url" extra.
        row.findViewById<View>(R.id.imageViewItemImage).performClick()
        val player = shadowOf(app).nextStartedActivity
        assertEquals(PlayVideoActivity::class.java.name, player.component?.className)
        assertEquals(option.downloadUrl, player.getStringExtra("url"))

        val menu = overflowMenu(row)
        // An active row's menu shows exactly these three entries, in this order.
        assertEquals(listOf(R.id.navigation_open_in_twitter, R.id.navigation_copy_text, R.id.navigation_copy_link), menu.itemIds())
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        menu.choose(R.id.navigation_copy_link)
        assertEquals(stored.pageUrl, clipboard.primaryClip!!.getItemAt(0).text.toString())
        overflowMenu(row).choose(R.id.navigation_copy_text)
        assertEquals(stored.fileTitle, clipboard.primaryClip!!.getItemAt(0).text.toString())
        overflowMenu(row).choose(R.id.navigation_open_in_twitter)
        val browser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(stored.pageUrl, browser.dataString)
        // Releases the transfer and waits until the row is DOWNLOADED, so the test does not end
        // with a download still running.
        stall.countDown()
        AppRun.idleUntil { rows().single().downloadStatus == DownloadStatus.DOWNLOADED.status }
    }

    @Test
    fun serverErrorEndsFailedOnce() {
        // Set before the tap, so the download ends FAILED; the analytics count checks that the
        // failure is logged once.
        SiteStandIn.mediaFails = true
        downloadFirstOption()
        val row = activeRow(DownloadStatus.FAILED)
        assertEquals(app.getString(R.string.download_failed), row.findViewById<TextView>(R.id.textViewDownloadStatus).text.toString())
        assertEquals(DownloadStatus.FAILED.status, rows().single().downloadStatus)
        assertEquals(1, FirebaseAnalytics.loggedEventNames().count { it == "downloadFinishFail" })

        // Cleared before "download again", which puts the row's pageUrl back in the field and
        // shows a dialog.
        SiteStandIn.mediaFails = false
        overflowMenu(row).choose(R.id.navigation_download_again)
        AppRun.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(rows().single().pageUrl, page.binding.editText.text.toString())
    }

    @Test
    fun usedUpQuotaOffersAnAdThatGrantsMoreDownloads() {
        // With the quota enabled and App.downloadSuccessCount at 3, the first tap shows the
        // watch-ad dialog and creates no database row.
        start(AppRun.configWith("download_quota_enabled" to true))
        App.downloadSuccessCount = 3
        val list = options()
        list.getChildAt(0).findViewById<View>(R.id.imageViewDownload).performClick()
        AppRun.idle(300)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(AppRun.visibleTexts(dialog.window!!.decorView).contains(app.getString(R.string.watch_ad_and_get_download_quota, 3)))
        assertTrue(rows().isEmpty())

        // Watching the ad brings a toast offering 3 more downloads; the second tap on the same
        // option then runs to DOWNLOADED.
        dialog.findViewById<View>(R.id.buttonWatchAd).performClick()
        AppRun.idleUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.you_earn_free_quota_please_click_download_again, 3) }
        list.getChildAt(0).findViewById<View>(R.id.imageViewDownload).performClick()
        AppRun.idleUntil { rows().singleOrNull()?.downloadStatus == DownloadStatus.DOWNLOADED.status }
    }
}
