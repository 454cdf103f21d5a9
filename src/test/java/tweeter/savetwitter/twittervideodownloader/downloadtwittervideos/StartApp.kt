package tweeter.savetwitter.twittervideodownloader.downloadtwittervideos

import android.Manifest
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.download.DownloadQueue
import app.download.model.DownloadStatus
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.MainActivity
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): plays the device. Starts the app from SplashActivity with the
 * launcher intent, then shares the link given with -Dlink=... into it, prints the visible texts of the
 * screen it reaches and saves it as target/start-screen.png. -Dconfig=<file> serves another remote
 * config. -Ddownload=<n> downloads the sheet's option n and shows the Downloaded page; -Dpin=<4 digits> sets that PIN and shows the private list. Its name does not end in Test, so the plain `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val config = System.getProperty("config")?.let { File(it) } ?: AppRun.runConfig
        val main = AppRun.start(System.getProperty("link")?.takeIf { it.isNotBlank() }, config)
        AppRun.idle(System.getProperty("wait", "3000").toLong())
        // A dialog or sheet on top of the screen (a DialogFragment's or the options BottomSheetDialog).
        val screen = org.robolectric.shadows.ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
        println("=== Screen: ${main.javaClass.simpleName}")
        AppRun.visibleTexts(main).forEach { println("  $it") }
        screen?.let { println("=== Sheet:"); AppRun.visibleTexts(it).forEach { text -> println("  $text") } }
        System.getProperty("download")?.toIntOrNull()?.let { download(main, it) }
        System.getProperty("pin")?.takeIf { it.isNotBlank() }?.let { privateFolder(main, it) }
        val png = File("target/start-screen.png")
        AppRun.screenshot(main, png)
        println("=== Saved ${png.absolutePath}")
    }

    /**
     * -Dpin=<4 digits>: taps the private-folder item, sets that PIN (typed twice, with the recovery
     * text "recovery"), saves it and prints the private list it opens.
     */
    private fun privateFolder(main: MainActivity, pin: String) {
        main.binding.bottomNavigation.findViewById<View>(R.id.navigation_private_folder).performClick()
        val started = { activity: android.app.Activity, name: String ->
            generateSequence { shadowOf(activity).nextStartedActivity }.first { it.component?.className?.endsWith(name) == true }
        }
        val login = org.robolectric.Robolectric.buildActivity(
            tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.PrivateFolderLoginActivity::class.java,
            started(main, ".PrivateFolderLoginActivity")).setup().get()
        repeat(2) { login.binding.pinView.setText(pin); AppRun.idle(300) }
        login.binding.editTextRecoveryText.setText("recovery")
        login.binding.buttonOne.performClick()
        AppRun.idle(300)
        // The PIN screen's warning (a rating dialog after a download may be showing too).
        val warning = ShadowDialog.getShownDialogs().filterIsInstance<androidx.appcompat.app.AlertDialog>()
            .last { it.isShowing && AppRun.visibleTexts(it.window!!.decorView).contains(login.getString(R.string.important)) }
        warning.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        AppRun.idle(300)
        val files = org.robolectric.Robolectric.buildActivity(
            tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.PrivateFolderDownloadedFilesActivity::class.java,
            started(login, ".PrivateFolderDownloadedFilesActivity")).setup().get()
        AppRun.idle(1000)
        println("=== Screen: ${files.javaClass.simpleName}")
        AppRun.visibleTexts(files).forEach { println("  $it") }
    }

    /**
     * -Ddownload=<n> (with -Dlink): as a user who allows storage, taps the download button of the
     * sheet's option n (from 1), waits for the download to end and shows the Downloaded page.
     */
    private fun download(main: MainActivity, n: Int) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerViewDownloadOptions)
            .getChildAt(n - 1).findViewById<View>(R.id.imageViewDownload).performClick()
        AppRun.idleUntil(60_000) {
            DownloadQueue.downloadedItems.isNotEmpty() || DownloadQueue.downloadQueue.any { it.downloadStatus == DownloadStatus.FAILED.status }
        }
        val item = DownloadQueue.downloadedItems.firstOrNull() ?: DownloadQueue.downloadQueue.first()
        println("=== Download of option $n: ${DownloadStatus.values().first { it.status == item.downloadStatus }}, ${item.fileSize} bytes, ${item.filePath}")
        main.binding.bottomNavigation.findViewById<View>(R.id.navigation_downloaded).performClick()
        AppRun.idle(2000)
        println("=== Screen: ${main.javaClass.simpleName} (Downloaded)")
        AppRun.visibleTexts(main).forEach { println("  $it") }
    }
}
