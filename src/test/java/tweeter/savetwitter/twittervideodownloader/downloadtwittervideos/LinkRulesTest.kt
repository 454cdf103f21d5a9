/*
 * Checks two rules directly, without driving a screen. The first is MediaHelper's mapping of links
 * to site codes: detectSource and detectDownloaderSource must give the same code, and YouTube
 * links, unknown hosts and links without a scheme map to no site. The second is DownloadQueue
 * refusing a second entry with a guid it already holds. The queue is a shared list, so its test
 * clears it before and after.
 */
package tweeter.savetwitter.twittervideodownloader.downloadtwittervideos

import app.config.AppConfig
import app.database.entity.FileEntity
import app.download.DownloadQueue
import app.download.model.SiteType
import app.media.util.MediaHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the Download page rests on: which site a link is of, and one queue entry per guid. */
@RunWith(RobolectricTestRunner::class)
class LinkRulesTest {

    @Test
    fun linksOfEachSiteAreDetectedAndOthersAreOfNoSite() {
        AppConfig.lastSource = SiteType.TWITTER.getSource()
        val links = mapOf(
            "https://twitter.com/someone/status/1234567895" to "TWITTER",
            "https://www.instagram.com/p/Cabc123/" to "INSTAGRAM",
            "https://www.pinterest.com/pin/123456/" to "PINTEREST",
            "https://pin.it/abc123" to "PINTEREST",
            "https://www.tiktok.com/@someone/video/7012345678901234567" to "TIKTOK",
            "https://www.dailymotion.com/video/x8abc12" to "DAILYMOTION",
            "https://dai.ly/x8abc12" to "DAILYMOTION",
            "https://www.facebook.com/watch/?v=123" to "FACEBOOK",
            "https://vk.com/video123_456" to "VK",
            "https://vimeo.com/123456789" to "VIMEO",
        )
        // Each link must give the same code from both detectors; the link is the failure message.
        links.forEach { (link, code) ->
            assertEquals(link, code, MediaHelper.detectSource(link)?.code)
            assertEquals(link, code, MediaHelper.detectDownloaderSource(link)?.code)
        }
        // The last link has no scheme, so it counts as no site even though its host is Twitter's.
        for (link in listOf("https://www.youtube.com/watch?v=abc", "https://example.org/video/1", "twitter.com/someone/status/1")) {
            assertNull(link, MediaHelper.detectSource(link))
            assertNull(link, MediaHelper.detectDownloaderSource(link))
        }
        // YouTube sits outside the site list but has its own check, which accepts both the long
        // and the short form.
        assertTrue(MediaHelper.isYoutubeUrl("https://www.youtube.com/watch?v=abc"))
        assertTrue(MediaHelper.isYoutubeUrl("https://youtu.be/abc"))
        assertFalse(MediaHelper.isYoutubeUrl("https://twitter.com/someone/status/1234567895"))
    }

    @Test
    fun queueRefusesASecondEntryWithTheSameGuid() {
        DownloadQueue.downloadQueue.clear()
        // fileGuild is the field that duplicates are compared on; the copy changes only it and the
        // title.
        val first = FileEntity().copy(fileGuild = "guid-1", fileTitle = "first")
        assertTrue(DownloadQueue.enqueue(first, false))
        // The same guid with a different title is still refused, so only the guid decides.
        assertFalse(DownloadQueue.enqueue(FileEntity().copy(fileGuild = "guid-1", fileTitle = "again"), true))
        val second = FileEntity().copy(fileGuild = "guid-2")
        assertTrue(DownloadQueue.enqueue(second, true))
        // second was enqueued with true and ends up ahead of first, which went in with false, so
        // true puts an entry at the front.
        assertEquals(listOf(second, first), DownloadQueue.downloadQueue)
        // Leaves the shared queue empty for the other tests.
        DownloadQueue.downloadQueue.clear()
    }
}
