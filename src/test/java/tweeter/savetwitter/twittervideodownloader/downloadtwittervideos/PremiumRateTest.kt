/*
 * Holds PremiumSteps, helpers shared by the premium, rating, family-apps and preferences tests,
 * and PremiumRateTest, which checks the premium purchase and the rate dialog. resetProcess runs
 * before and after every test because several things keep their values for the whole process:
 * BillingStandIn, StandInReviewManager, App.downloadSuccessCount, several AppConfig flags and
 * AppRateDialog's cached preferences. Purchases go through BillingStandIn, which fails unless
 * approveNextPurchase was called. The rate dialog appears on the Download page rebuilt after a
 * download, which downloadAndReturnToDownloadPage or startAfterADownload arrange. Results are read
 * from dialogs, default shared preferences, started intents and launched review flows.
 */
package tweeter.savetwitter.twittervideodownloader.downloadtwittervideos

import android.app.Dialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.config.App
import app.config.AppConfig
import app.download.fragment.DownloadFragment
import app.media.util.AppRateDialog
import com.android.billingclient.api.BillingStandIn
import com.google.android.play.core.review.StandInReviewManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.MainActivity

/** Steps the premium, rating, family-apps and preferences tests share. */
object PremiumSteps {

    /** Puts back what these tests change in the process-wide state (AppConfig, stand-ins). */
    fun resetProcess() {
        // Clears the billing and review state a previous test left behind: approved purchases,
        // owned items and launched flows.
        BillingStandIn.reset()
        StandInReviewManager.reset()
        // Zero successes, so no test starts out ready for the rate dialog.
        App.downloadSuccessCount = 0
        // In-app purchases, the banner and the new-app redirect are off unless a test's config
        // turns them on.
        AppConfig.isInappActive = false
        AppConfig.showBanner = false
        AppConfig.redirectToNewApp = false
        AppConfig.newAppPackageName = ""
        // The rate dialog keeps the preferences of the process it first ran in.
        AppRateDialog::class.java.getDeclaredField("prefsInstance").apply { isAccessible = true }.set(AppRateDialog, null)
    }

    /**
     * single() fails if the activity holds no DownloadFragment or more than one.
     */
    fun downloadFragment(main: MainActivity): DownloadFragment =
        main.supportFragmentManager.fragments.filterIsInstance<DownloadFragment>().single()

    /** Taps a toolbar menu item the way the toolbar does. */
    fun clickMenu(main: MainActivity, id: Int) {
        // Asserting visibility first means a hidden item fails the test instead of being tapped.
        assertTrue(main.binding.toolbar.menu.findItem(id).isVisible)
        main.binding.toolbar.menu.performIdentifierAction(id, 0)
        AppRun.idle(300)
    }

    /**
     * Returns the latest dialog only while it is still showing; a dismissed one gives null.
     */
    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    fun dialogTexts(dialog: Dialog): List<String> = AppRun.visibleTexts(dialog.window!!.decorView)

    /** Taps the view showing [text] (or its nearest clickable parent) under [root]. */
    fun clickText(root: View, text: String) {
        // Throws when no shown TextView under root has exactly this text.
        var view: View? = findText(root, text) ?: throw AssertionError("no view shows \"$text\"")
        // Climbs the parents until one is clickable, so a label inside a clickable row taps the
        // row. If none is clickable, view ends null and !! throws.
        while (view != null && !view.isClickable) view = view.parent as? View
        view!!.performClick()
        AppRun.idle(300)
    }

    /**
     * Depth-first search in child order that returns the first match. Only a shown TextView whose
     * whole text equals the given text matches.
     */
    private fun findText(view: View, text: String): View? = when {
        view is TextView && view.text?.toString() == text && view.isShown -> view
        view is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    /**
     * Takes the next activity started through the application, or null if none is left.
     */
    fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    fun string(id: Int): String = RuntimeEnvironment.getApplication().getString(id)
}

/** Issue 12: the premium purchase (J14) and rating the app (J15). */
@RunWith(RobolectricTestRunner::class)
class PremiumRateTest {

    @Before
    fun setUp() = PremiumSteps.resetProcess()

    @After
    fun tearDown() = PremiumSteps.resetProcess()

    /**
     * Config with in-app purchases active and the banner on, so ads show until premium applies.
     */
    private fun startWithAds(): MainActivity =
        AppRun.start(config = AppRun.configWith("is_inapp_active" to true, "show_banner" to true))

    /**
     * Reads whether the Download page's contentLayout is on screen.
     */
    private fun mrecShown(main: MainActivity) = PremiumSteps.downloadFragment(main).binding.contentLayout.isShown

    @Test
    fun premiumButtonOnUnpaidStandInShowsFailureAndKeepsAds() {
        val main = startWithAds()
        assertTrue(mrecShown(main))

        PremiumSteps.clickMenu(main, R.id.navigation_premium)

        val dialog = PremiumSteps.latestDialog()!!
        // Only the title and message are compared; the texts that follow are not checked.
        assertEquals(
            listOf(PremiumSteps.string(R.string.buy_premium_error_title), PremiumSteps.string(R.string.buy_premium_error_message)),
            PremiumSteps.dialogTexts(dialog).take(2)
        )
        (dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppRun.idle(300)
        assertNull(PremiumSteps.latestDialog())
        // A failed purchase saves nothing: has_premium is read with false as its default and stays
        // false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("has_premium", false))
        assertTrue(mrecShown(main))
        assertTrue(main.binding.toolbar.menu.findItem(R.id.navigation_premium).isVisible)
    }

    @Test
    fun purchaseSetByTestShowsSuccessSavesPremiumAndHidesAdsAndFamilyRow() {
        val main = startWithAds()
        assertTrue(AppRun.visibleTexts(main).contains("Photos"))
        // The next purchase flow ends paid.
        BillingStandIn.approveNextPurchase()

        PremiumSteps.clickMenu(main, R.id.navigation_premium)

        val dialog = PremiumSteps.latestDialog()!!
        assertEquals(
            listOf(PremiumSteps.string(R.string.buy_premium_success_title), PremiumSteps.string(R.string.buy_premium_success_message)),
            PremiumSteps.dialogTexts(dialog).take(2)
        )
        // Premium is already saved when the success dialog opens, before OK is tapped.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("has_premium", false))
        // OK on the success dialog applies premium: no second purchase flow (no "already owned").
        (dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppRun.idle(500)
        assertNull(PremiumSteps.latestDialog())
        // After OK there is still exactly one owned purchase.
        assertEquals(1, BillingStandIn.ownedPurchases().size)
        assertFalse(mrecShown(main))
        // Both the page's contentLayout and the activity's contentLayout are hidden.
        assertFalse(main.binding.contentLayout.isShown)

        // The Download page built again leaves out the family-apps row and the menu its offer.
        main.binding.bottomNavigation.findViewById<View>(R.id.navigation_downloaded).performClick()
        // Idles 500 ms after each tap so each page is rebuilt before the text and menu checks.
        AppRun.idle(500)
        main.binding.bottomNavigation.findViewById<View>(R.id.navigation_download).performClick()
        AppRun.idle(500)
        assertFalse(AppRun.visibleTexts(main).contains("Photos"))
        assertFalse(main.binding.toolbar.menu.findItem(R.id.navigation_premium).isVisible)
    }

    @Test
    fun premiumSavedWithoutAPurchaseOnTheAccountIsWithdrawnAtStart() {
        // commit() writes synchronously, so the flag is stored before the activity starts and
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putBoolean("has_premium", true).commit()

        val main = startWithAds()

        // The read uses true as its default, so the assertion passes only if false was actually
        // stored, not if the key is missing.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("has_premium", true))
        assertTrue(mrecShown(main))
        assertTrue(main.binding.toolbar.menu.findItem(R.id.navigation_premium).isVisible)
    }

    /**
     * Shares a video post, downloads its first option from the sheet and goes to the Downloaded
     * page and back: the Download page built after the download decides on the rate dialog.
     */
    private fun downloadAndReturnToDownloadPage(): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        // Storage permissions are granted up front so the download does not wait on a permission
        // request.
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
        val main = AppRun.start("https://twitter.com/someone/status/1234567895")
        var options: RecyclerView? = null
        AppRun.idleUntil {
            // Searches every shown dialog, not just the latest, for the options list, and waits
            // until it has at least one row.
            options = ShadowDialog.getShownDialogs().firstNotNullOfOrNull { it.findViewById<RecyclerView>(R.id.recyclerViewDownloadOptions) }
            (options?.childCount ?: 0) > 0
        }
        // No rating bar is on screen before the download.
        assertNull(PremiumSteps.latestDialog()?.findViewById<View>(R.id.appCompatRatingBar))
        options!!.getChildAt(0).performClick()
        // downloadSuccessCount reaching one marks the download as finished.
        AppRun.idleUntil { App.downloadSuccessCount == 1 }
        // The rate dialog is decided when the Download page is built, hence the round trip through
        // Downloaded.
        returnToDownloadPage(main)
        return main
    }

    private fun returnToDownloadPage(main: MainActivity) {
        main.binding.bottomNavigation.findViewById<View>(R.id.navigation_downloaded).performClick()
        AppRun.idle(500)
        main.binding.bottomNavigation.findViewById<View>(R.id.navigation_download).performClick()
        AppRun.idle(500)
    }

    /** A started main screen after one finished download (as the test above makes one). */
    private fun startAfterADownload(): MainActivity = AppRun.start().also {
        // Sets the count directly instead of running a download, then rebuilds the page so the
        // rate dialog can appear.
        App.downloadSuccessCount = 1
        returnToDownloadPage(it)
    }

    private fun rate(stars: Float) {
        val dialog = PremiumSteps.latestDialog()!!
        // Setting rating fires the bar's change listener; the assertion below expects the dialog
        // to close in response.
        dialog.findViewById<RatingBar>(R.id.appCompatRatingBar).rating = stars
        AppRun.idle(500)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun afterADownloadFiveStarsLaunchTheInAppReview() {
        // The last five stars opened the store page, so these go to the in-app review.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("last_apprate_type", "playstore").commit()
        downloadAndReturnToDownloadPage()

        rate(5f)

        // A saved last type of playstore sends these five stars to the in-app review, which then
        // records inapprate and a stars value of five.
        assertEquals(1, StandInReviewManager.launchedReviewFlows().size)
        val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        assertEquals("inapprate", prefs.getString("last_apprate_type", null))
        assertEquals(5, prefs.getInt("last_apprate_stars_value", 0))
    }

    @Test
    fun twoStarsAndSendWithAnEmptyTextMailTheConfiguredAddress() {
        val app = RuntimeEnvironment.getApplication()
        // A mail app on the device.
        val mailApp = ComponentName("org.example.mail", "org.example.mail.Compose")
        // Registers an activity that answers ACTION_SENDTO for mailto, so the feedback intent
        // resolves.
        shadowOf(app.packageManager).addActivityIfNotPresent(mailApp)
        shadowOf(app.packageManager).addIntentFilterForActivity(mailApp, IntentFilter(Intent.ACTION_SENDTO).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("mailto")
        })
        val main = startAfterADownload()

        // Two stars lead to the feedback dialog instead of the store page or the in-app review.
        rate(2f)
        val feedback = PremiumSteps.latestDialog() as AlertDialog
        assertTrue(PremiumSteps.dialogTexts(feedback).contains(app.getString(R.string.feedback)))
        // The code sends whatever the field holds: an empty text still mails the device footer.
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppRun.idle(300)

        // The mail intent goes to the configured address and carries the app name in its subject.
        val mail = PremiumSteps.nextStarted()!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals(listOf("feedback@example.org"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals("FEEDBACK - " + app.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT))
        // The body starts with blank lines and a separator before the device footer, and ends with
        // the package name.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("\n\n\n=====") )
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("/" + main.packageName))
    }

    @Test
    fun firstFiveStarsOpenTheStorePageAndNextTimeTheReview() {
        val main = startAfterADownload()

        rate(5f)

        // With no last rate type saved, five stars open the store page for this package.
        assertEquals("market://details?id=" + main.packageName, PremiumSteps.nextStarted()!!.dataString)
        // No in-app review is launched on this first time.
        assertEquals(0, StandInReviewManager.launchedReviewFlows().size)
        // playstore is saved, so the next five stars take the in-app review path instead.
        assertEquals("playstore", PreferenceManager.getDefaultSharedPreferences(main).getString("last_apprate_type", null))
    }
}
