package tweeter.savetwitter.twittervideodownloader.downloadtwittervideos

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.download.DownloadQueue
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sites.SiteStandIn
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.data.AppDatabase
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.MainActivity
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.SplashActivity
import java.io.File
import java.time.Duration

/** Starts the app the way the device does, for the tests and the start command. */
object AppRun {

    /** The run's remote config: src/test/resources/run-config.json unless another file is given. */
    val runConfig: File = File(javaClass.getResource("/run-config.json")!!.toURI())

    /** Writes a config file that is the run's config with the given values changed. */
    fun configWith(vararg values: Pair<String, Any>): File {
        val json = org.json.JSONObject(runConfig.readText())
        val configs = json.getJSONObject("kotlin_twitter_video").getJSONObject("configs")
        values.forEach { (key, value) -> configs.put(key, value) }
        return File.createTempFile("config", ".json").apply { writeText(json.toString()) }
    }

    /**
     * Starts SplashActivity with the launcher intent and returns the main screen it opens. With a
     * [link], that screen is then left and the link is shared into the app as another app shares
     * it: the intent goes to the activity the manifest names for it, with the config loaded.
     */
    fun start(link: String? = null, config: File = runConfig): MainActivity {
        SiteStandIn.start()
        device.MediaStoreStandIn.register()
        resetProcess()
        System.setProperty(FirebaseRemoteConfig.CONFIG_FILE_PROPERTY, config.path)
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity::class.java)
        Robolectric.buildActivity(SplashActivity::class.java, intent).setup()
        var next: Intent? = null
        idleUntil { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        check(next?.component?.className == MainActivity::class.java.name) { "the splash opened $next" }
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().also { idle(500) }
        if (link == null) return main.get()
        main.pause().stop().destroy()
        val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link).setPackage(app.packageName)
        val target = app.packageManager.resolveActivity(share, 0)?.activityInfo?.name
        check(target == MainActivity::class.java.name) { "a shared link goes to $target" }
        return Robolectric.buildActivity(MainActivity::class.java, share.setClassName(app, target!!)).setup().get().also { idle(500) }
    }

    /** What one process start holds in memory: a new start begins without it. */
    private fun resetProcess() {
        FirebaseRemoteConfig.reset()
        DownloadQueue.downloadQueue.clear()
        DownloadQueue.downloadedItems.clear()
        DownloadQueue::class.java.getDeclaredField("completedCount").apply { isAccessible = true }.setInt(null, 0)
        app.download.DownloadHelper.pausedIds.clear()
        app.download.DownloadHelper.cancelledIds.clear()
        app.config.App.downloadSuccessCount = 0
        app.config.AppConfig.downloadQuota = 0
        // A new EventBus: the last test's screens stay subscribed to the old one, and its main-thread
        // poster stops delivering once its queued message is dropped by the looper reset.
        org.greenrobot.eventbus.EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        app.config.AppConfig.adPlatformManager = null
        AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** Runs the main looper, with its clock, while the app's background work goes on. */
    fun idle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) step()
    }

    fun idleUntil(timeoutMillis: Long = 20_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            step()
        }
    }

    private fun step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }

    /** The texts a person sees on the activity's window, in screen order. */
    fun visibleTexts(activity: Activity): List<String> = visibleTexts(activity.window.decorView)

    fun visibleTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Draws the activity's window into a PNG file. */
    fun screenshot(activity: Activity, file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
