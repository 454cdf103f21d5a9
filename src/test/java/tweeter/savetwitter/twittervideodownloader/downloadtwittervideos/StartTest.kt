/*
 * These tests check the app's start through AppRun.start. Values of the served remote config must
 * reach AppConfig and the default preferences. Rows left in the Room database from an earlier run
 * must come back into DownloadQueue with their status mapped. A second start soon after the first
 * must keep the saved config until the stamp of the last read is old. leaveRows resets the
 * AppDatabase singleton and writes the rows on another thread before the app starts.
 */
package tweeter.savetwitter.twittervideodownloader.downloadtwittervideos

import androidx.preference.PreferenceManager
import app.config.AppConfig
import app.database.entity.FileEntity
import app.download.DownloadQueue
import app.download.model.DownloadStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.data.AppDatabase
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** J1: the start, from the splash to the main screen. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The getter fetches the default preferences again on each read.
     */
    private val preferences get() = PreferenceManager.getDefaultSharedPreferences(app)

    /** Rows a run before this start left in the database. */
    private fun leaveRows(vararg statuses: DownloadStatus) = Executors.newSingleThreadExecutor().submit(Callable {
        // Clearing the private static instance makes getInstance open the database of this test's
        // application rather than one cached by an earlier test.
        AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val dao = AppDatabase.getInstance(app).fileDao()
        // fileId 0 lets each insert get a new id, and the guid is built from the status name (e.g.
        // guid-PAUSED) so the queue can be checked by it.
        statuses.forEach { dao.insert(FileEntity().copy(fileId = 0L, fileGuild = "guid-$it", downloadStatus = it.status)) }
    }).get()

    @Test
    fun startReadsTheRemoteConfigRequeuesUnfinishedRowsAndOpensTheMainScreen() {
        leaveRows(DownloadStatus.DOWNLOADING, DownloadStatus.PAUSED, DownloadStatus.WAITING, DownloadStatus.FAILED, DownloadStatus.DOWNLOADED)

        AppRun.start(config = AppRun.configWith("contact_email" to "start@example.org", "interstitial_min_seconds" to 45))

        assertEquals("start@example.org", AppConfig.contactEmail)
        assertEquals(45, AppConfig.interstitialMinSeconds)
        assertEquals("start@example.org", preferences.getString("contact_email", null))
        assertTrue(preferences.getString("ad_platforms_json_str", "")!!.contains("run-interstitial"))
        // The map is keyed by guid; it has four keys, so the DOWNLOADED row must not be queued,
        // while the DOWNLOADING row comes back as PAUSED.
        val queued = DownloadQueue.downloadQueue.associate { it.fileGuild to it.downloadStatus }
        assertEquals(
            mapOf("guid-DOWNLOADING" to DownloadStatus.PAUSED.status, "guid-PAUSED" to DownloadStatus.PAUSED.status,
                "guid-WAITING" to DownloadStatus.WAITING.status, "guid-FAILED" to DownloadStatus.FAILED.status),
            queued)
    }

    @Test
    fun aStartWithin12HoursOfTheLastReadKeepsTheSavedConfig() {
        AppRun.start(config = AppRun.configWith("contact_email" to "first@example.org"))

        // Clearing the value means the next check can only pass if the second start took it from
        // saved state.
        AppConfig.contactEmail = "" // a new process starts without it
        AppRun.start(config = AppRun.configWith("contact_email" to "second@example.org"))
        assertEquals("first@example.org", AppConfig.contactEmail)

        // Thirteen hours back lies outside the 12-hour window the test's name gives, so the next
        // start reads the config again.
        val thirteenHoursAgo = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(13)
        // commit writes at once, so the stamp is in place before the next start reads it.
        preferences.edit().putLong("last_date_configs_read_from_firebase", thirteenHoursAgo).commit()
        AppRun.start(config = AppRun.configWith("contact_email" to "second@example.org"))
        assertEquals("second@example.org", AppConfig.contactEmail)
        assertEquals("second@example.org", preferences.getString("contact_email", null))
    }
}
