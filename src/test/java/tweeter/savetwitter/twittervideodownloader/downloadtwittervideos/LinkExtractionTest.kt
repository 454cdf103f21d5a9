/*
 * Checks that a link reaches extraction and the options sheet on a started MainActivity, however
 * the link arrives: typed and submitted, sent by the keyboard's search action, pasted, read from
 * the clipboard when the window regains focus, or passed in at start. Each test starts the app
 * through AppRun, feeds the link into the DownloadFragment's binding, then idles until the options
 * BottomSheetDialog stops loading and compares the sheet's visible texts. SiteStandIn.requests
 * logs the requests sent out, so tests can check which hosts were asked and in what order. reset
 * clears that log and the Pinterest app info in AppConfig before each test, because both keep
 * their values from one test to the next.
 */
package tweeter.savetwitter.twittervideodownloader.downloadtwittervideos

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.view.inputmethod.EditorInfo
import app.config.AppConfig
import app.download.fragment.DownloadFragment
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import sites.SiteStandIn
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.MainActivity

/** Jobs J3/J4: a link given any way the Download page offers reaches extraction and the options sheet. */
@RunWith(RobolectricTestRunner::class)
class LinkExtractionTest {

    /**
     * Status link used by several tests; the sheet for it is expected to list the resolutions
     * 1280x720 and 640x360.
     */
    private val video = "https://twitter.com/someone/status/1234567895"

    @Before
    fun reset() {
        // AppConfig keeps this value between tests: if it stayed set, a later Pinterest link would
        // open the install dialog instead of being extracted here.
        AppConfig.pinterestDownloaderAppInfos = null
        // Clearing the log leaves only this test's calls, which the ordering checks and the none {
        // } checks rely on.
        SiteStandIn.requests.clear()
    }

    /**
     * single() fails the test if the activity holds no DownloadFragment or more than one.
     */
    private fun page(main: MainActivity) =
        main.supportFragmentManager.fragments.filterIsInstance<DownloadFragment>().single()

    /**
     * Takes the same path as a user: text into the field, then the submit button. Nothing is
     * awaited here, so callers idle afterwards.
     */
    private fun typeAndExtract(main: MainActivity, link: String) {
        page(main).binding.editText.setText(link)
        page(main).binding.buttonSubmit.performClick()
    }

    /**
     * Returns the latest dialog only while it is still showing, so a dialog dismissed earlier
     * counts as none.
     */
    private fun shownDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /**
     * A null dialog gives an empty list, so contains-checks fail as assertions instead of
     * throwing.
     */
    private fun texts(dialog: Dialog?) = dialog?.let { AppRun.visibleTexts(it.window!!.decorView) } ?: emptyList()

    /** Waits until the options sheet leaves its loading state and returns its texts. */
    private fun sheetTexts(): List<String> {
        // While no sheet is shown the safe-call chain yields null, and null is not false, so the
        // loop keeps idling. It stops only when a sheet exists and its progress bar is no longer
        // shown.
        AppRun.idleUntil { (shownDialog() as? BottomSheetDialog)?.findViewById<View>(R.id.progressBarLoading)?.isShown == false }
        return texts(shownDialog())
    }

    private fun clip(text: String) = (RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        .setPrimaryClip(ClipData.newPlainText("link", text))

    @Test
    fun typedStatusShowsLoadingThenBothVideoVariants() {
        val main = AppRun.start()
        typeAndExtract(main, video)
        // Checked right after the click, before any idling, to catch the loading state the sheet
        // opens in.
        assertTrue((shownDialog() as BottomSheetDialog).findViewById<View>(R.id.progressBarLoading)!!.isShown)
        val sheet = sheetTexts()
        // The sheet's texts are the failure message, so a failing run prints what was actually
        // shown.
        assertTrue(sheet.toString(), sheet.containsAll(listOf("Tweet 1234567895 from the stand-in second line", "1280x720", "640x360")))
    }

    @Test
    fun keyboardSearchExtractsTheStatus() {
        val main = AppRun.start()
        // The ?s=20 query stays in the text, and the sheet must still name the status.
        page(main).binding.editText.setText("https://twitter.com/someone/status/1234567894?s=20")
        // Calling onEditorAction directly acts like the keyboard's search key; no submit button is
        // tapped.
        page(main).binding.editText.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertTrue(sheetTexts().contains("Tweet 1234567894 from the stand-in second line"))
    }

    @Test
    fun pasteButtonPastesTheCopiedLinkOrToasts() {
        val main = AppRun.start()
        // buttonCancel serves as the paste control here. With nothing copied it shows the toast
        // and leaves the field alone.
        page(main).binding.buttonCancel.performClick()
        assertEquals(main.getString(R.string.no_found_copied_text_to_paste), ShadowToast.getTextOfLatestToast())
        clip(video)
        page(main).binding.buttonCancel.performClick()
        assertEquals(video, page(main).binding.editText.text.toString())
    }

    @Test
    fun linkCopiedBeforeReturningIsExtracted() {
        val main = AppRun.start()
        clip(video)
        // Back in the app, the window gets the focus again (the clipboard is readable from then on).
        main.window.callback.onWindowFocusChanged(true)
        // Refocusing alone starts extraction: the sheet fills without any tap.
        assertTrue(sheetTexts().contains("1280x720"))
        // The copied link is also written into the field.
        assertEquals(video, page(main).binding.editText.text.toString())
    }

    @Test
    fun sharedLinkIsExtracted() {
        // The link is handed to AppRun.start, so the activity gets it at launch the way a share
        // would, with no typing.
        AppRun.start(video)
        assertTrue(sheetTexts().containsAll(listOf("1280x720", "640x360")))
    }

    @Test
    fun refusalsShowTheirMessages() {
        val main = AppRun.start()
        val network = shadowOf(main.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // The current network is saved before it is removed, so it can be put back for the checks
        // that follow.
        val connected = (main.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        // With no active network, extraction is refused with the connection toast.
        network.setActiveNetworkInfo(null)
        typeAndExtract(main, video)
        assertEquals(main.getString(R.string.network_connection_error), ShadowToast.getTextOfLatestToast())
        network.setActiveNetworkInfo(connected)
        // Clears the last toast so that assertNull below sees only what the empty field produces.
        ShadowToast.reset()
        // An empty field is refused without a message: performExtractDownloadUrls returns at once.
        typeAndExtract(main, "")
        assertNull(ShadowToast.getTextOfLatestToast())
        // A non-http scheme is refused with the invalid-URL toast and opens no dialog.
        typeAndExtract(main, "ftp://twitter.com/someone/status/1234567895")
        assertEquals(main.getString(R.string.please_enter_valid_url), ShadowToast.getTextOfLatestToast())
        assertNull(shownDialog())
        // A YouTube link opens the refusal dialog instead of being extracted.
        typeAndExtract(main, "https://www.youtube.com/watch?v=abc")
        assertTrue(texts(shownDialog()).contains(main.getString(R.string.youtube_dont_allow_dialog_title)))
        // None of the refused links sent a request to either Twitter host.
        assertTrue(SiteStandIn.requests.none { it.startsWith("twitter.com") || it.startsWith("api.twitter.com") })
    }

    @Test
    fun statusWithoutMediaTriesBothExtractorsInOrderThenShowsTheError() {
        val main = AppRun.start()
        typeAndExtract(main, "https://twitter.com/someone/status/1234567890")
        assertTrue(sheetTexts().contains(main.getString(R.string.download_options_error)))
        // Each log entry starts with its host followed by a space. Cutting at the space and
        // filtering keeps only the extractor hosts, in the order they were asked: api.twitter.com,
        // then twitter.com, then twdown.net. Only after all three does the error show.
        assertEquals(listOf("api.twitter.com", "twitter.com", "twdown.net"),
            SiteStandIn.requests.map { it.substringBefore(' ') }.filter { it.contains("twitter.com") || it == "twdown.net" })
    }

    @Test
    fun whenTheApiRefusesTheDownloadSiteGivesTheOptions() {
        // With the twitter_bearer_token entry blanked in the config, the test expects no
        // twitter.com /i/api request. It also expects options whose title line reads "by
        // @someone", the form the download site gives.
        val main = AppRun.start(config = AppRun.configWith("twitter_bearer_token" to ""))
        typeAndExtract(main, video)
        assertTrue(sheetTexts().containsAll(listOf("Tweet 1234567895 by @someone from the stand-in", "1280x720", "640x360")))
        assertTrue(SiteStandIn.requests.none { it.startsWith("twitter.com /i/api") })
    }

    @Test
    fun linkOfAnotherConfiguredAppShowsItsInstallDialog() {
        // Info of another app configured for Pinterest links: package name, display name and an
        // empty icon URL.
        val info = JSONObject().put("package_name", "org.example.pinsaver").put("app_name", "Pin Saver").put("icon_url", "")
        val main = AppRun.start(config = AppRun.configWith("pinterest_downloader_app_infos" to info))
        typeAndExtract(main, "https://www.pinterest.com/pin/1234564/")
        assertTrue(texts(shownDialog()).contains("Pin Saver"))
        shownDialog()!!.findViewById<View>(R.id.buttonInstallApp).performClick()
        // The install button opens the store entry for the configured package through a market:
        // URI.
        assertEquals("market://details?id=org.example.pinsaver", shadowOf(main).nextStartedActivity.dataString)
        // On a device without a store app the tap opens nothing, and the app goes on.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        shownDialog()!!.findViewById<View>(R.id.buttonInstallApp).performClick()
        assertNull(shadowOf(main).nextStartedActivity)
        // Neither tap sent any request to Pinterest.
        assertTrue(SiteStandIn.requests.none { it.contains("pinterest.com") })
    }

    @Test
    fun linkOfAnotherSourceWithoutAConfiguredAppExtractsHere() {
        val main = AppRun.start()
        typeAndExtract(main, "https://www.pinterest.com/pin/1234564/")
        val sheet = sheetTexts()
        // Without the configured app, the same Pinterest link is extracted in this app, and the
        // sheet names the pin.
        assertTrue(sheet.toString(), sheet.any { it.contains("Pin 1234564") })
    }
}
