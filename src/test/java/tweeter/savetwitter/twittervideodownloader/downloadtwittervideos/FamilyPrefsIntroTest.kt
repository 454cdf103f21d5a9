/*
 * Tests the screens reached from the preferences and the main screen: the publisher's other apps,
 * the settings with their premium button, the redirect to a new app and the help intro. Before and
 * after each test, PremiumSteps.resetProcess() runs. Robolectric records a started intent instead
 * of launching it, so each test takes that intent from PremiumSteps.nextStarted() and builds the
 * next activity from it with Robolectric.buildActivity. Remote config values are passed to
 * AppRun.start through AppRun.configWith, and the tests then assert on visible texts, on the
 * intents started and on finishing.
 */
package tweeter.savetwitter.twittervideodownloader.downloadtwittervideos

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import androidx.appcompat.app.AlertDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.FamilyAppsActivity
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.InstallNewAppActivity
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.MainActivity
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.PreferencesActivity
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.appintro.HelpIntroActivity

/** Issue 13: the publisher's other apps (J16), preferences and the new-app screen (J18), the help intro (J19). */
@RunWith(RobolectricTestRunner::class)
class FamilyPrefsIntroTest {

    @Before
    fun setUp() = PremiumSteps.resetProcess()

    @After
    fun tearDown() = PremiumSteps.resetProcess()

    /** Opens the settings from the main screen's toolbar. */
    private fun openPreferences(main: MainActivity): PreferencesActivity {
        // The settings are opened from the toolbar menu, and the started intent must name
        // PreferencesActivity before that activity is built from it.
        PremiumSteps.clickMenu(main, R.id.navigation_settings)
        val intent = PremiumSteps.nextStarted()!!
        assertEquals(PreferencesActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(PreferencesActivity::class.java, intent).setup().get().also { AppRun.idle(300) }
    }

    @Test
    fun downloadPageRowListsTheShowInMainAppsAndATapOpensTheMarket() {
        val main = AppRun.start()
        val row = PremiumSteps.downloadFragment(main).binding.recyclerViewSecond

        // The Download page's second list shows only the app marked for the main screen, here
        // "Photos".
        assertEquals(listOf("Photos"), AppRun.visibleTexts(row))
        row.getChildAt(0).performClick()

        val intent = PremiumSteps.nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // A tap opens that app's market: details page.
        assertEquals("market://details?id=org.example.photosaver", intent.dataString)
    }

    @Test
    fun familyAppsScreenOpensAnInstalledAppElseItsStorePage() {
        val app = RuntimeEnvironment.getApplication()
        // The installed package gets a launcher activity with a MAIN/LAUNCHER filter, so that
        // tapping its name can resolve the launch.
        val pm = shadowOf(app.packageManager)
        // Photo Saver is installed.
        pm.installPackage(PackageInfo().apply { packageName = "org.example.photosaver" })
        val launcher = ComponentName("org.example.photosaver", "org.example.photosaver.Main")
        pm.addActivityIfNotPresent(launcher)
        pm.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        val prefs = openPreferences(AppRun.start())
        PremiumSteps.clickText(prefs.window.decorView, app.getString(R.string.splash_pref_family_apps))
        val list = Robolectric.buildActivity(FamilyAppsActivity::class.java, PremiumSteps.nextStarted()).setup().get()
        AppRun.idle(300)
        val texts = AppRun.visibleTexts(list)
        // Both apps are listed with their names and descriptions, whether or not they are
        // installed.
        assertTrue(texts.containsAll(listOf("Photo Saver", "Saves photos", "Music Saver", "Saves music")))

        PremiumSteps.clickText(list.window.decorView, "Photo Saver")
        // An installed app is launched through its launcher component; an app that is not
        // installed gets its market: URI.
        assertEquals(launcher, PremiumSteps.nextStarted()!!.component)

        PremiumSteps.clickText(list.window.decorView, "Music Saver")
        assertEquals("market://details?id=org.example.musicsaver", PremiumSteps.nextStarted()!!.dataString)

        // No store app on the device: the web page opens in the browser.
        shadowOf(app).checkActivities(true)
        // With checkActivities on, a started intent that nothing resolves fails; only a browser
        // for https is registered, so the store link must fall back to the web page.
        val browser = ComponentName("org.example.browser", "org.example.browser.Browse")
        pm.addActivityIfNotPresent(browser)
        pm.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })
        PremiumSteps.clickText(list.window.decorView, "Music Saver")
        assertEquals("https://play.google.com/store/apps/details?id=org.example.musicsaver", PremiumSteps.nextStarted()!!.dataString)
    }

    @Test
    fun preferencesOpenFromTheMainScreenAndTheirPremiumButtonRunsThePurchase() {
        val app = RuntimeEnvironment.getApplication()
        // is_inapp_active is turned on so the premium entry takes part; the settings must show the
        // family apps entry and the feedback address.
        val prefs = openPreferences(AppRun.start(config = AppRun.configWith("is_inapp_active" to true)))
        val texts = AppRun.visibleTexts(prefs)
        assertTrue(texts.containsAll(listOf(app.getString(R.string.splash_pref_family_apps), "feedback@example.org")))

        PremiumSteps.clickText(prefs.window.decorView, app.getString(R.string.splash_pref_premium))

        // The purchase cannot go through here, so the premium button ends in the error dialog,
        // whose first two texts are its title and message.
        val dialog = PremiumSteps.latestDialog() as AlertDialog
        assertEquals(
            listOf(app.getString(R.string.buy_premium_error_title), app.getString(R.string.buy_premium_error_message)),
            PremiumSteps.dialogTexts(dialog).take(2)
        )
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppRun.idle(300)
        // The positive button closes that dialog, after which no dialog is showing.
        assertNull(PremiumSteps.latestDialog())
    }

    @Test
    fun redirectToNewAppOpensTheNewAppScreenWhichOffersItsStorePage() {
        // With redirect_to_new_app on, MainActivity finishes at once and starts
        // InstallNewAppActivity.
        val main = AppRun.start(config = AppRun.configWith("redirect_to_new_app" to true, "new_app_package_name" to "org.example.newapp"))

        assertTrue(main.isFinishing)
        val intent = PremiumSteps.nextStarted()!!
        assertEquals(InstallNewAppActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(InstallNewAppActivity::class.java, intent).setup().get()
        PremiumSteps.clickText(screen.window.decorView, screen.getString(R.string.splash_install_new_app_message))

        // Tapping the screen's message opens the market page for the package named in the config.
        assertEquals("market://details?id=org.example.newapp", PremiumSteps.nextStarted()!!.dataString)
    }

    @Test
    @Config(qualifiers = "w360dp-h1000dp") // a screen tall enough to show the last help entry
    fun helpIntroShowsTheSitesTwoSlidesAndDoneClosesIt() {
        // The help intro's first slide shows no SKIP; NEXT moves to the quality slide, and DONE
        // finishes the activity.
        val app = RuntimeEnvironment.getApplication()
        val prefs = openPreferences(AppRun.start())
        PremiumSteps.clickText(prefs.window.decorView, app.getString(R.string.splash_pref_help_instagram))
        val intro = Robolectric.buildActivity(HelpIntroActivity::class.java, PremiumSteps.nextStarted()).setup().get()
        AppRun.idle(300)

        assertTrue(AppRun.visibleTexts(intro).contains(app.getString(R.string.instagram_help_tutorial_from_share_title)))
        assertFalse(AppRun.visibleTexts(intro).contains("SKIP"))
        PremiumSteps.clickText(intro.window.decorView, "NEXT")
        assertTrue(AppRun.visibleTexts(intro).contains(app.getString(R.string.instagram_help_tutorial_select_quality_title)))
        PremiumSteps.clickText(intro.window.decorView, "DONE")

        assertTrue(intro.isFinishing)
    }
}
