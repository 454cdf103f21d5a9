/*
 * These tests check, for each site, that a link entered on the Download page ends in an options
 * sheet with the expected visible texts. Most tests go through optionsFor. It starts the app with
 * a config file, and extract then types the link into the only DownloadFragment and clicks submit.
 * sheetTexts waits for a showing BottomSheetDialog whose loading bar is hidden and reads its
 * visible texts. SiteStandIn.requests is emptied right before each submit, so tests that read it
 * see only that extraction's requests, each starting with a host and a space. The Instagram story
 * test answers a login prompt and drives the login activity by hand before reading the sheet.
 */
package tweeter.savetwitter.twittervideodownloader.downloadtwittervideos

import android.app.Dialog
import android.content.DialogInterface
import android.webkit.CookieManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AlertDialog
import app.download.fragment.DownloadFragment
import app.downloads.listeners.DownloadOptionsAdapter
import app.media.util.PrefsHolder
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import sites.Instagram
import sites.SiteStandIn
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.MainActivity
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.login_webviews.LoginInstagramWebViewActivity
import java.io.File

/** Jobs J5-J9: a site's link typed on the Download page lists its options in the sheet. */
@RunWith(RobolectricTestRunner::class)
class SiteLinksTest {

    @Test
    fun instagramPostListsItsOptions() {
        // The list is compared whole and in order, so an extra, missing or reordered text in the
        // sheet fails the test.
        assertEquals(listOf("Post abc123 caption", "Image1", "31KB"), optionsFor("https://www.instagram.com/p/abc123/"))
    }

    @Test
    fun instagramStoryNeedingLoginLogsInAndListsOptions() {
        // optionsFor can't be used here: a login prompt has to be answered before any sheet
        // appears.
        val main = AppRun.start()
        val user = "storyteller"
        extract(main, "https://www.instagram.com/stories/$user/${Instagram.storyPk(user, 2)}/")
        // The prompt is the latest dialog only once it is an AlertDialog; until then the test
        // keeps idling.
        AppRun.idleUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        val prompt = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(AppRun.visibleTexts(prompt.window!!.decorView).contains("Log in to Instagram"))
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling lets the click's work run before the started intent is read below.
        AppRun.idle(200)
        // nextStartedActivity hands back the recorded intent, and its component shows which screen
        // the prompt opened.
        val started = shadowOf(main).nextStartedActivity
        assertEquals(LoginInstagramWebViewActivity::class.java.name, started.component?.className)

        // The user logs in on the login page: the session's cookies are set and the page goes on.
        val login = Robolectric.buildActivity(LoginInstagramWebViewActivity::class.java, started).setup().get()
        // These cookies lead to the saved account checked at the end: ds_user_id=4242 gives the
        // username user4242 and the preference key insta_account_cookie_user4242, whose value
        // holds the sessionid cookie.
        CookieManager.getInstance().setCookie("https://www.instagram.com/", "ds_user_id=4242")
        CookieManager.getInstance().setCookie("https://www.instagram.com/", "sessionid=s3ss10n")
        // The page-load callbacks run with the cookies already in place, so the login activity can
        // find the session when it sees the page.
        shadowOf(login.binding.webView).performSuccessfulPageLoadClientCallbacks()
        login.binding.webView.loadUrl("https://www.instagram.com/")
        AppRun.idleUntil { login.isFinishing }
        // The login activity was built apart from main, so its result code and intent are passed
        // to main by hand; without this, main never learns of the login.
        shadowOf(main).receiveResult(started, shadowOf(login).resultCode, shadowOf(login).resultIntent)

        // After the login result, the extraction goes on, and the sheet lists the story's video
        // and its cover photo.
        assertEquals(listOf("storyteller", "720x1280", "244KB", "HD", "Video Cover Photo - 1", "48KB"), sheetTexts())
        assertEquals("user4242", PrefsHolder.prefs.getString("insta_account_username", null))
        assertTrue(PrefsHolder.prefs.getString("insta_account_cookie_user4242", "")!!.contains("sessionid=s3ss10n"))
    }

    @Test
    fun pinterestPinListsItsOptions() {
        // The expected texts give a duration (0:15) and two video sizes, with HD only after the
        // 720x1280 one, then the cover photo.
        assertEquals(listOf("Pin 1234561 video", "0:15", "720x1280", "244KB", "HD", "480x854", "117KB", "Video Cover Photo", "31KB"),
            optionsFor("https://www.pinterest.com/pin/1234561/"))
    }

    /** The carousel's pictures of a video pin have no duration: they are listed beside the videos. */
    @Test
    fun pinterestVideoPinWithACarouselListsBoth() {
        val texts = optionsFor("https://www.pinterest.com/pin/1234565/")
        // Only the first three texts are fixed here; the carousel pictures may come anywhere after
        // them.
        assertEquals(listOf("Pin 1234565 video", "0:15", "720x1280"), texts.take(3))
        // The count matches exactly three 736x736 entries, so a duplicated or dropped picture
        // fails.
        assertEquals(3, texts.count { it == "736x736" })
    }

    @Test
    fun pinItShortLinkListsThePinsOptions() {
        // The pin id is taken from shortCodeId for the same code the link carries, so the test
        // needs no fixed id.
        val id = SiteStandIn.shortCodeId("ab2")
        assertEquals(listOf("Pin $id story", "720x1280", "214KB", "HD", "1200x1800", "43KB"), optionsFor("https://pin.it/ab2"))
    }

    @Test
    fun tiktokThroughItsOwnPage() = tiktokThrough("TIKTOK", "www.tiktok.com", "MP4 - No Watermark", "MP4 - Watermark", "Video Cover Photo")

    @Test
    fun tiktokThroughSnaptik() = tiktokThrough("SNAPTIK", "snaptik.app", "MP4 - No Watermark 01", "MP4 - No Watermark 02", "Video Cover Photo")

    @Test
    fun tiktokThroughTtdownloader() = tiktokThrough("TTDOWNLOADER", "ttdownloader.com", "MP4 - No Watermark 01")

    @Test
    fun tiktokThroughMusicallydown() = tiktokThrough("MUSICALLYDOWN", "musicallydown.com", "Download MP4 [HD]", "Download MP4", "Video Cover Photo")

    @Test
    fun tiktokThroughTikmate() = tiktokThrough("TIKMATE", "tikmate.app", "MP4 - No Watermark HD", "MP4 - No Watermark", "Video Cover Photo")

    @Test
    fun vmTiktokShortLinkListsTheVideosOptions() {
        // Only the title is fixed; containsAll lets the options come in any order, with other
        // texts among them.
        val texts = optionsFor("https://vm.tiktok.com/ZMabc5/")
        assertEquals("Video ${SiteStandIn.shortCodeId("ZMabc5")} by @user_zmabc5 #standin", texts.first())
        assertTrue(texts.containsAll(listOf("MP4 - No Watermark", "MP4 - Watermark", "Video Cover Photo")))
    }

    @Test
    fun vimeoVideoListsItsOptions() {
        // The quality tags follow only 720p (HD) and 1080p (FULL HD); 360p and 540p have none.
        assertEquals(listOf("Vimeo video 76979871", "1:37", "360p", "167KB", "540p", "203KB", "720p", "238KB", "HD",
            "1080p", "308KB", "FULL HD", "Video Cover Photo", "16KB"), optionsFor("https://vimeo.com/76979871"))
    }

    /** The manifest names the 720 variant twice (two CDNs): the sheet lists it once. */
    @Test
    fun dailymotionVideoListsEachVariantOnce() {
        assertEquals(listOf("Dailymotion video x7tgad1", "2:16", "426x240", "128KB", "640x360", "164KB", "848x480", "199KB",
            "1280x720", "269KB", "HD"), optionsFor("https://www.dailymotion.com/video/x7tgad1"))
        // The session cookie that the metadata answer sets goes with each variant's download.
        val options = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerViewDownloadOptions).adapter as DownloadOptionsAdapter
        // all is true on an empty list, but the check above already requires four variants, so
        // this check can't pass with no items.
        assertTrue(options.items.all { it.requestHeaders.getString("Cookie").startsWith("v1st=") })
    }

    @Test
    fun daiLyShortLinkListsTheVideosOptions() {
        // Only the title is checked: the short link must resolve to video x7tgad2.
        assertEquals("Dailymotion video x7tgad2", optionsFor("https://dai.ly/x7tgad2").first())
    }

    /** A gone video: every source in the configured order is tried, then the sheet shows its error. */
    @Test
    fun aPageWithoutTheMediaGivesTheErrorState() {
        // A list of one text means the sheet shows the message and no options at all.
        assertEquals(listOf("Could not find anything to download at this link."),
            optionsFor("https://www.tiktok.com/@dancer/video/7123456780"))
        // Each request string starts with its host and a space, so substringBefore keeps only the
        // host.
        val hosts = SiteStandIn.requests.map { it.substringBefore(' ') }
        // containsAll shows that each source was reached, not the order; the host list is the
        // message on failure.
        assertTrue(hosts.toString(), hosts.containsAll(listOf("www.tiktok.com", "snaptik.app", "ttdownloader.com", "musicallydown.com", "tikmate.app")))
    }

    /** The config puts [source] alone in TikTok's order: the options come through that service. */
    private fun tiktokThrough(source: String, host: String, vararg labels: String) {
        // The config maps TIKTOK alone to the given source under extract_source_orders.
        val config = AppRun.configWith("extract_source_orders" to JSONObject(mapOf("TIKTOK" to source)))
        val texts = optionsFor("https://www.tiktok.com/@dancer/video/7123456789", config)
        assertTrue(texts.toString(), texts.containsAll(labels.toList()))
        // The trailing space makes the prefix match the whole host, so a longer host that starts
        // with the same text does not count.
        assertTrue(SiteStandIn.requests.any { it.startsWith("$host ") })
    }

    /** Starts the app, types [link] on the Download page, presses Extract and reads the sheet. */
    private fun optionsFor(link: String, config: File = AppRun.runConfig): List<String> {
        // Without a config argument, the app starts with AppRun.runConfig.
        extract(AppRun.start(config = config), link)
        return sheetTexts()
    }

    private fun extract(main: MainActivity, link: String) {
        // single() throws unless exactly one DownloadFragment is attached, so the link can only go
        // to one page.
        val page = main.supportFragmentManager.fragments.filterIsInstance<DownloadFragment>().single()
        page.binding.editText.setText(link)
        // The list is emptied after the app has started, so requests made during start-up are not
        // counted.
        SiteStandIn.requests.clear()
        page.binding.buttonSubmit.performClick()
    }

    /** The texts of the options sheet once it has left its loading state. */
    private fun sheetTexts(): List<String> {
        var sheet: Dialog? = null
        AppRun.idleUntil {
            // takeIf gives null for any dialog that is not a showing BottomSheetDialog, such as
            // the login prompt.
            sheet = ShadowDialog.getLatestDialog()?.takeIf { it is BottomSheetDialog && it.isShowing }
            // The condition is false while there is no sheet (null == false is false), while the
            // loading bar is shown or when it isn't found; it turns true only when the bar exists
            // and is hidden.
            sheet?.findViewById<android.view.View>(R.id.progressBarLoading)?.isShown == false
        }
        // A short extra idle lets the rows that appear after loading ends be drawn before their
        // texts are read.
        AppRun.idle(300)
        return AppRun.visibleTexts(sheet!!.window!!.decorView)
    }
}
