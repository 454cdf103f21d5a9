/*
 * Tests the Downloaded page and defines the top-level helpers that PrivateFolderTest shares. Each
 * test seeds finished downloads with finishedDownload, which writes a MediaStore entry plus a
 * DOWNLOADED row, and then opens the page through the bottom navigation. Rows are then driven
 * through their popup menu, chosen by visible text. Results are checked in the list (rowTitles),
 * in the database row (storedRow) and in the MediaStore entry (displayName, diskFile). Seeding has
 * to come before openDownloadedPage for rows to be listed straight away; rows added later appear
 * only after pullToRefresh. Database work goes through offMain, because Room will not run it on
 * the main thread.
 */
package tweeter.savetwitter.twittervideodownloader.downloadtwittervideos

import android.content.ClipboardManager
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.config.AppConfig
import app.database.entity.FileEntity
import app.download.fragment.DownloadFragment
import app.download.fragment.DownloadedItemsFragment
import app.download.model.DownloadStatus
import app.download.model.FileCategory
import app.media.util.MediaStoreUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import sites.SiteStandIn
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.data.AppDatabase
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.MainActivity
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Date
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import javax.imageio.ImageIO

/** The Downloaded page (job J12): the finished files and each row's menu. */
@RunWith(RobolectricTestRunner::class)
class DownloadedListTest {

    @Test
    fun finishedFilesAreListedNewestFirstAndAPullShowsOneFinishedSince() {
        val main = AppRun.start()
        // Seeded oldest first, so the expected order shows that the list puts the newest
        // insertDate first.
        finishedDownload("Older clip", "older.mp4")
        finishedDownload("Newer clip", "newer.mp4")
        val page = openDownloadedPage(main)
        assertEquals(listOf("Newer clip", "Older clip"), rowTitles(page))

        // Added after the page was built, this row shows up only once the pull has reloaded the
        // list.
        finishedDownload("Latest clip", "latest.mp4")
        pullToRefresh(page.binding.swipeRefresh)
        AppRun.idleUntil { rowTitles(page).size == 3 }
        assertEquals(listOf("Latest clip", "Newer clip", "Older clip"), rowTitles(page))
    }

    @Test
    fun renameGivesTheFileItsNewNameAndKeepsItListedWhileAnEmptyNameIsRefused() {
        val main = AppRun.start()
        val file = finishedDownload("A clip", "clip.mp4")
        val page = openDownloadedPage(main)

        val before = diskFile(file)!!
        chooseFromRowMenu(page, "A clip", "Rename")
        // An empty name is refused: the MediaStore name, the file on disk and the stored path all
        // stay as they were.
        answerRenameDialog("")
        assertEquals("clip.mp4", displayName(file))
        assertTrue(before.exists())
        assertEquals("Movies/Video Downloader/clip.mp4", storedRow(file)!!.filePath)

        chooseFromRowMenu(page, "A clip", "Rename")
        answerRenameDialog("holiday")
        // The stored path changes after the MediaStore entry does, so the test waits on the path
        // before checking the rest.
        AppRun.idleUntil { storedRow(file)!!.filePath.endsWith("holiday.mp4") }
        assertEquals("holiday.mp4", displayName(file))
        assertEquals(File(before.parentFile, "holiday.mp4"), diskFile(file))
        // The bytes are finishedDownload's default, the old name as text, so this shows the
        // content survived the rename.
        assertArrayEquals("clip.mp4".toByteArray(), diskFile(file)!!.readBytes())
        assertFalse(before.exists())
        assertEquals("Movies/Video Downloader/holiday.mp4", storedRow(file)!!.filePath)
        pullToRefresh(page.binding.swipeRefresh)
        AppRun.idle(500)
        // Rename changes the file's name but not its title, so the row still reads "A clip" after
        // a reload.
        assertEquals(listOf("A clip"), rowTitles(page))
    }

    @Test
    fun tappingARowOpensItsVideoInAViewer() {
        val main = AppRun.start()
        val file = finishedDownload("A clip", "clip.mp4")
        val page = openDownloadedPage(main)

        rowView(page, "A clip").performClick()
        val view = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The viewer is given the content URI built from the row's mediaStoreId in the video
        // collection.
        assertEquals(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file.mediaStoreId), view.data)
    }

    @Test
    fun aDownloadedPhotoShowsItsOwnPictureAsThumbnail() {
        val main = AppRun.start()
        // A real 40 by 30 PNG, encoded with ImageIO, so the thumbnail is decoded from an actual
        // picture; it is seeded as an IMAGE with its own MIME type.
        val picture = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", it) }
        finishedDownload("A photo", "photo.png", picture.toByteArray(), FileCategory.IMAGE.fileType.id, "image/png")
        val page = openDownloadedPage(main)

        val thumbnail = rowView(page, "A photo").findViewById<ImageView>(R.id.imageViewItemImage)
        AppRun.idleUntil { thumbnail.drawable != null }
        assertTrue(thumbnail.drawable is BitmapDrawable)
    }

    @Test
    fun infoCopyTextAndTheSourcePageShowWhatTheRowHolds() {
        val main = AppRun.start()
        // 2048 zero bytes, which give the file a non-zero size for the info dialog.
        finishedDownload("A clip", "clip.mp4", ByteArray(2048))
        val page = openDownloadedPage(main)

        chooseFromRowMenu(page, "A clip", "Show info")
        val info = AppRun.visibleTexts(ShadowDialog.getLatestDialog().window!!.decorView).joinToString("\n")
        // The info dialog must show both the file name and its relative path.
        assertTrue(info, info.contains("clip.mp4") && info.contains("Movies/Video Downloader/clip.mp4"))
        ShadowDialog.getLatestDialog().dismiss()

        chooseFromRowMenu(page, "A clip", "Copy text")
        val clipboard = main.getSystemService(ClipboardManager::class.java)
        assertEquals("A clip", clipboard.primaryClip!!.getItemAt(0).text.toString())

        chooseFromRowMenu(page, "A clip", "Open original post")
        val source = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, source.action)
        assertEquals(Uri.parse("https://twitter.com/someone/status/1234567895"), source.data)
    }

    @Test
    fun downloadAgainExtractsThePostOnTheDownloadPage() {
        val main = AppRun.start()
        finishedDownload("A clip", "clip.mp4")
        val page = openDownloadedPage(main)
        // Cleared first, so only a request made by "Download again" can end the wait below.
        SiteStandIn.requests.clear()

        chooseFromRowMenu(page, "A clip", "Download again")
        val download = main.supportFragmentManager.fragments.filterIsInstance<DownloadFragment>().single()
        assertEquals("https://twitter.com/someone/status/1234567895", download.binding.editText.text.toString())
        AppRun.idleUntil { SiteStandIn.requests.any { it.contains("1234567895") } }
    }

    @Test
    fun deleteRemovesTheFileAndItsRow() {
        val main = AppRun.start()
        val file = finishedDownload("A clip", "clip.mp4")
        // A second file is seeded to show that Delete removes only the chosen row and its entry.
        val kept = finishedDownload("Kept clip", "kept.mp4")
        val page = openDownloadedPage(main)

        val onDisk = diskFile(file)!!
        chooseFromRowMenu(page, "A clip", "Delete")
        AppRun.idleUntil { rowTitles(page) == listOf("Kept clip") }
        assertFalse(onDisk.exists())
        assertNull(storedRow(file))
        // A null name means the MediaStore entry itself is gone, not only the row.
        assertNull(displayName(file))
        assertEquals("kept.mp4", displayName(kept))
    }

    @Test
    fun shareSendsTheFilesContentUri() {
        val main = AppRun.start()
        val file = finishedDownload("A clip", "clip.mp4", "the clip's bytes".toByteArray())
        val page = openDownloadedPage(main)

        chooseFromRowMenu(page, "A clip", "Share")
        val send = sentIntent(main)
        assertEquals("video/mp4", send.type)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The shared URI is read back through the content resolver, which proves it resolves to
        // the file's bytes.
        assertArrayEquals("the clip's bytes".toByteArray(), main.contentResolver.openInputStream(uri)!!.use { it.readBytes() })
    }

    @Test
    fun moveToPrivateTakesTheRowOutOfTheListAndMarksItPrivate() {
        val main = AppRun.start()
        val file = finishedDownload("A clip", "clip.mp4", "the clip's bytes".toByteArray())
        val page = openDownloadedPage(main)

        chooseFromRowMenu(page, "A clip", "Move to private folder")
        AppRun.idleUntil { rowTitles(page).isEmpty() }
        val row = storedRow(file)!!
        // A private row is flagged 1, its filePath becomes a path that File can read directly, and
        // the public MediaStore entry is removed.
        assertEquals(1, row.isPrivate)
        assertArrayEquals("the clip's bytes".toByteArray(), File(row.filePath).readBytes())
        assertNull(displayName(file))
    }
}

// Helpers shared with PrivateFolderTest.

/** Room refuses the main thread: the test's own DB work runs on another. */
internal fun <T> offMain(block: () -> T): T = Executors.newSingleThreadExecutor().submit(Callable { block() }).get()

private fun dao() = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).fileDao()

/**
 * A video as a finished download leaves it from Android 10 on: a MediaStore entry in the app's
 * Movies folder holding the bytes, and a DOWNLOADED row pointing at it.
 */
internal fun finishedDownload(
    title: String,
    name: String,
    bytes: ByteArray = name.toByteArray(),
    type: Int = FileCategory.VIDEO.fileType.id,
    mimeType: String = "video/mp4"
): FileEntity {
    // The folder comes from AppConfig for the given type; with the defaults, the name "clip.mp4"
    // gives a filePath of "Movies/Video Downloader/clip.mp4", as the tests expect.
    val context = RuntimeEnvironment.getApplication()
    val directory = AppConfig.getDownloadDirectoryPath(context, type)
    val values = ContentValues().apply {
        put(MediaStore.MediaColumns.DISPLAY_NAME, name)
        put(MediaStore.MediaColumns.RELATIVE_PATH, directory)
        put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
    }
    // The entry is created first and then written, so the bytes live in MediaStore and its id is
    // known before the row is built.
    val uri = context.contentResolver.insert(MediaStoreUtils.getMediaContentUri(type), values)!!
    context.contentResolver.openOutputStream(uri)!!.use { it.write(bytes) }
    val file = FileEntity(
        fileId = 0L, fileGuild = "guid-$name", fileTitle = title, fileDescription = "",
        filePath = directory + File.separator + name, fileSize = bytes.size.toLong(),
        downloadedSize = bytes.size.toLong(), fileType = type, mimeType = mimeType,
        downloadStatus = DownloadStatus.DOWNLOADED.status, insertDate = Date(), isPrivate = 0,
        pageUrl = "https://twitter.com/someone/status/1234567895",
        downloadUrl = "https://video.twimg.com/$name", imageUrl = "",
        mediaStoreId = ContentUris.parseId(uri)
    )
    // The id returned by insert is stored back, because storedRow matches rows by fileId.
    file.fileId = offMain { dao().insert(file) }
    return file
}

/**
 * Only DOWNLOADED rows are searched, so a row in any other status reads as null, just as a deleted
 * one does.
 */
internal fun storedRow(file: FileEntity): FileEntity? = offMain { dao().getFilesByTypes(DownloadStatus.DOWNLOADED.status).firstOrNull { it.fileId == file.fileId } }

/** The name of the file's MediaStore entry, null once the entry is gone. */
internal fun displayName(file: FileEntity): String? = mediaColumn(file, MediaStore.MediaColumns.DISPLAY_NAME)

/** The file on disk that the file's MediaStore entry names, null once the entry is gone. */
internal fun diskFile(file: FileEntity): File? = mediaColumn(file, MediaStore.MediaColumns.DATA)?.let { File(it) }

private fun mediaColumn(file: FileEntity, column: String): String? {
    // Looks up the entry by mediaStoreId in the video collection with every column; null comes
    // back when the query gives no cursor or the cursor has no first row.
    val uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file.mediaStoreId)
    return RuntimeEnvironment.getApplication().contentResolver.query(uri, null, null, null, null)?.use { cursor ->
        if (cursor.moveToFirst()) cursor.getString(cursor.getColumnIndexOrThrow(column)) else null
    }
}

internal fun openDownloadedPage(main: MainActivity): DownloadedItemsFragment {
    // Switches tabs by tapping the bottom navigation item, then idles 500 ms after the fragment
    // becomes visible so its list can fill.
    main.binding.bottomNavigation.findViewById<View>(R.id.navigation_downloaded).performClick()
    AppRun.idleUntil { main.supportFragmentManager.fragments.any { it is DownloadedItemsFragment && it.isVisible } }
    AppRun.idle(500)
    return main.supportFragmentManager.fragments.filterIsInstance<DownloadedItemsFragment>().single()
}

internal fun rowTitles(page: DownloadedItemsFragment): List<String> {
    val list = page.binding.recyclerView
    // Reads only the children laid out now; a child with no title view is skipped by mapNotNull.
    return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.textViewTitle)?.text?.toString() }
}

private fun rowView(page: DownloadedItemsFragment, title: String): View {
    val list: RecyclerView = page.binding.recyclerView
    // first() throws when no laid-out row has that title.
    return (0 until list.childCount).map { list.getChildAt(it) }
        .first { it.findViewById<TextView>(R.id.textViewTitle)?.text?.toString() == title }
}

/** Taps the row's overflow button, then the entry with [entry] as its text in the popup. */
internal fun chooseFromRowMenu(page: DownloadedItemsFragment, title: String, entry: String) {
    rowView(page, title).findViewById<View>(R.id.imageViewPopupMenu).performClick()
    // Gives the popup time to open before its window is read.
    AppRun.idle(200)
    val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
    val list = findListView(popup.contentView)!!
    // Entries are matched by the toString() of the adapter's item against the given text.
    val position = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == entry }
    // A view is made for the position and passed along with it, so the click arrives with a real
    // item view.
    list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
    AppRun.idle(500)
}

/**
 * Depth-first search returning the first ListView under the view, or null when there is none.
 */
private fun findListView(view: View): ListView? = when (view) {
    is ListView -> view
    is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findListView(view.getChildAt(it)) }
    else -> null
}

/** Types [name] into the open rename dialog and presses OK. */
internal fun answerRenameDialog(name: String) {
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    // The first shown EditText in the dialog is filled in; hidden ones are skipped by
    // findEditText.
    findEditText(dialog.window!!.decorView)!!.setText(name)
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    AppRun.idle(500)
}

private fun findEditText(view: View): android.widget.EditText? = when (view) {
    is android.widget.EditText -> if (view.isShown) view else null
    is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findEditText(view.getChildAt(it)) }
    else -> null
}

/** The ACTION_SEND intent inside the chooser the activity started. */
internal fun sentIntent(activity: AppCompatActivity): Intent {
    val chooser = shadowOf(activity).nextStartedActivity
    // The activity must have started a chooser wrapping an ACTION_SEND intent that carries a
    // stream URI; the inner intent is returned.
    assertEquals(Intent.ACTION_CHOOSER, chooser.action)
    val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
    assertEquals(Intent.ACTION_SEND, send.action)
    assertFalse(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM) == null)
    return send
}

/**
 * A finger drags the list down past the refresh distance and lets go. The spinner then tells the
 * page's listener at the end of its animation, which Robolectric does not draw: that last step is
 * the listener the view holds, called as the animation's end calls it.
 */
internal fun pullToRefresh(swipe: SwipeRefreshLayout) {
    val time = android.os.SystemClock.uptimeMillis()
    // The drag runs down the middle of the view, from 10 to 800 pixels, in 20 ms steps, ending
    // with ACTION_UP at the lowest point.
    val x = swipe.width / 2f
    val events = listOf(
        android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, x, 10f, 0),
        android.view.MotionEvent.obtain(time, time + 20, android.view.MotionEvent.ACTION_MOVE, x, 60f, 0),
        android.view.MotionEvent.obtain(time, time + 40, android.view.MotionEvent.ACTION_MOVE, x, 400f, 0),
        android.view.MotionEvent.obtain(time, time + 60, android.view.MotionEvent.ACTION_MOVE, x, 800f, 0),
        android.view.MotionEvent.obtain(time, time + 80, android.view.MotionEvent.ACTION_UP, x, 800f, 0)
    )
    events.forEach { swipe.dispatchTouchEvent(it) }
    // isRefreshing confirms the drag went past the refresh distance before the listener is called
    // by hand.
    assertTrue(swipe.isRefreshing)
    // mListener is a private field of SwipeRefreshLayout, so it is read by reflection.
    val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
    (listener as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    // Gives the reload started by onRefresh time to update the list.
    AppRun.idle(500)
}
