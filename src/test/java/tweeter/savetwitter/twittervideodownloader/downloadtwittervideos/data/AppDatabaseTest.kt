/*
 * These tests check AppDatabase against Room. One writes a row, closes the database and reads it
 * back through the DAO's queries. The other builds a version-2 file by hand with plain SQLite and
 * opens it through AppDatabase to check the move to the next version. A @Before step clears the
 * cached instance, and every body runs on a worker thread through offMainThread.
 */
package tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.data

import android.database.sqlite.SQLiteDatabase
import app.database.entity.FileEntity
import app.download.model.DownloadStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.Callable
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {

    private val context = RuntimeEnvironment.getApplication()

    /** Each test has a new application and files: forget the database of the one before. */
    @Before
    fun forgetDatabase() {
        // Without this, getInstance could return the database held for an earlier test's
        // application.
        AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** Room refuses queries on the main thread, as the app's own callers know. */
    private fun <T> offMainThread(block: () -> T): T = Executors.newSingleThreadExecutor().submit(Callable { block() }).get()

    @Test
    fun rowIsInsertedUpdatedAndReadBackByStatusAfterReopening() = offMainThread {
        val database = AppDatabase.getInstance(context)
        val file = FileEntity().apply {
            fileId = 0L
            filePath = "/storage/Movies/clip.mp4"
            downloadUrl = "https://video.example/clip.mp4"
        }
        // insert returns the new row id; it is stored back so that the update and the reads below
        // refer to that row.
        file.fileId = database.fileDao().insert(file)
        file.downloadStatus = DownloadStatus.DOWNLOADED.status
        file.fileSize = 1234L
        database.fileDao().update(file)
        // The reads below go through getInstance again after this close, so they check rows kept
        // in the database file.
        database.close()

        val dao = AppDatabase.getInstance(context).fileDao()
        val downloaded = dao.getFiles(DownloadStatus.DOWNLOADED.status, 0)
        assertEquals(listOf(file.fileId), downloaded.map { it.fileId })
        assertEquals(1234L, downloaded[0].fileSize)
        // No row is DOWNLOADING or PAUSED, so the query by those two statuses gives an empty list.
        assertEquals(emptyList<FileEntity>(), dao.getFilesByTypes(DownloadStatus.DOWNLOADING.status, DownloadStatus.PAUSED.status))
        // The lookup named by guid is given the file path here and still finds the row.
        assertEquals(file.fileId, dao.getFileByGuid("/storage/Movies/clip.mp4")!!.fileId)
        dao.delete(file)
        // After the delete, the lookup gives null rather than throwing.
        assertNull(dao.getFileByGuid("/storage/Movies/clip.mp4"))
    }

    @Test
    fun versionTwoDatabaseMigratesToThreeKeepingItsRows() = offMainThread {
        val path = context.getDatabasePath(AppDatabase.DATABASE_NAME)
        // The databases folder may not exist yet in a new application's files, and opening would
        // fail without it.
        path.parentFile!!.mkdirs()
        // use closes the hand-made database before Room opens the same file.
        SQLiteDatabase.openOrCreateDatabase(path, null).use { db ->
            db.execSQL("CREATE TABLE `app_file` (`file_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `file_guid` TEXT NOT NULL, `file_title` TEXT NOT NULL, `file_description` TEXT NOT NULL, `file_path` TEXT NOT NULL, `file_size` INTEGER NOT NULL, `downloaded_size` INTEGER NOT NULL, `file_type` INTEGER NOT NULL, `mime_type` TEXT NOT NULL, `download_status` INTEGER NOT NULL, `insert_date` TEXT NOT NULL, `page_url` TEXT NOT NULL, `download_url` TEXT NOT NULL, `image_url` TEXT NOT NULL, `duration` INTEGER NOT NULL, `resolution` TEXT NOT NULL, `media_store_id` INTEGER NOT NULL, `request_headers` TEXT)")
            // The row has id 7 and its status bound as an argument; the version-2 table has no
            // column for the private flag.
            db.execSQL(
                "INSERT INTO app_file VALUES (7, 'guid', 'Old clip', '', '/old/clip.mp4', 10, 10, 2, 'video/mp4', ?, '2020-01-02 03:04:05', 'https://page', 'https://file', '', 3, '640x360', -1, NULL)",
                arrayOf(DownloadStatus.DOWNLOADED.status)
            )
            // Setting the version to 2 makes Room run its migration when AppDatabase opens the
            // file.
            db.version = 2
        }

        val rows = AppDatabase.getInstance(context).fileDao().getFiles(DownloadStatus.DOWNLOADED.status, 0)

        assertEquals(listOf(7L), rows.map { it.fileId })
        assertEquals("Old clip", rows[0].fileTitle)
        // The migrated row gets 0 in the new private column.
        assertEquals(0, rows[0].isPrivate)
    }
}
