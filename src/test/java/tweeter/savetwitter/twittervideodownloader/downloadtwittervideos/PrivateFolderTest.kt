/*
 * Walks through the private folder's screens: the PIN screen reached from the bottom navigation,
 * the recovery text that shows a forgotten PIN, the PIN change in the settings and the list of
 * private files. Robolectric records a started activity without launching it. So each helper takes
 * the intent the previous screen started and builds the next activity from it with
 * Robolectric.buildActivity. The PIN and the recovery text are read back from default shared
 * preferences under private_folder_pin and recovery_text_for_private_folder_pin. The last test
 * moves a finished download into the folder, checks renaming, sharing and recreation there, and
 * unlocks it back.
 */
package tweeter.savetwitter.twittervideodownloader.downloadtwittervideos

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import app.download.fragment.DownloadedItemsFragment
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.MainActivity
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.PreferencesActivity
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.PrivateFolderDownloadedFilesActivity
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.PrivateFolderLoginActivity

/** The private folder (job J13): its PIN, its recovery and its list. */
@RunWith(RobolectricTestRunner::class)
class PrivateFolderTest {

    /**
     * Reads the same default preferences through the application context that the activities write
     * to.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    @Test
    fun firstVisitSavesThePinWithItsRecoveryTextAndOpensTheList() {
        val main = AppRun.start()
        val login = openPrivateFolder(main)
        // No PIN is stored yet, so the screen asks for a new one.
        assertEquals("Set a new PIN", login.binding.titleText.text.toString())

        setNewPin(login, "1234", "my first cat")

        assertEquals("1234", prefs.getString("private_folder_pin", null))
        assertEquals("my first cat", prefs.getString("recovery_text_for_private_folder_pin", null))
        // Saving finishes the PIN screen, and openedList checks that the list was started.
        assertTrue(login.isFinishing)
        openedList(login)
    }

    @Test
    fun aPinWhoseTwoEntriesDifferIsRefused() {
        val main = AppRun.start()
        val login = openPrivateFolder(main)

        typePin(login, "1234")
        // The second entry differs, so the screen goes back to asking for a new PIN: the recovery
        // layout stays hidden and nothing is saved.
        typePin(login, "5678")

        assertEquals("The PINs do not match, try again", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, login.binding.layoutRight.visibility)
        assertEquals("Set a new PIN", login.binding.titleText.text.toString())
        assertNull(prefs.getString("private_folder_pin", null))
    }

    @Test
    fun aSecondVisitRefusesAWrongPinAndOpensTheListWithTheRightOne() {
        val main = AppRun.start()
        setNewPin(openPrivateFolder(main), "1234", "my first cat")
        // Drops the list start from the first visit, so the checks below see only new starts.
        shadowOf(main).clearNextStartedActivities()

        val login = openPrivateFolder(main)
        assertEquals("Enter your PIN", login.binding.titleText.text.toString())
        typePin(login, "9999")
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing)
        // A wrong PIN starts no activity.
        assertNull(shadowOf(login).nextStartedActivity)

        typePin(login, "1234")
        assertTrue(login.isFinishing)
        openedList(login)
    }

    @Test
    fun recoveryShowsThePinForTheRightTextAndRefusesAWrongOne() {
        val main = AppRun.start()
        setNewPin(openPrivateFolder(main), "1234", "my first cat")

        val login = openPrivateFolder(main)
        // The dialog that is latest when the screen opens. A wrong recovery text must leave it the
        // latest, which shows no new dialog was opened.
        val warning = ShadowDialog.getLatestDialog()
        // buttonTwo opens the recovery layout.
        login.binding.buttonTwo.performClick()
        assertEquals(View.VISIBLE, login.binding.containerLayout.visibility)
        login.binding.editTextRecoveryTextForLearnPin.setText("my dog")
        login.binding.buttonThree.performClick()
        AppRun.idle(200)
        assertEquals("Wrong recovery text, please try again.", ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowDialog.getLatestDialog() === warning)

        login.binding.editTextRecoveryTextForLearnPin.setText("my first cat")
        login.binding.buttonThree.performClick()
        AppRun.idle(200)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The first two texts of the dialog are its title and the stored PIN.
        assertEquals(listOf("Your PIN", "1234"), AppRun.visibleTexts(dialog.window!!.decorView).take(2))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppRun.idle(200)
        // OK returns to PIN entry and hides the recovery layout.
        assertEquals(View.VISIBLE, login.binding.layoutLeft.visibility)
        assertEquals(View.GONE, login.binding.containerLayout.visibility)
    }

    @Test
    fun changingThePinInTheSettingsReplacesTheOldOne() {
        val main = AppRun.start()
        setNewPin(openPrivateFolder(main), "1234", "my first cat")
        shadowOf(main).clearNextStartedActivities()

        // clickMenuItem on the activity's shadow runs the activity's options-item handling for
        // settings.
        shadowOf(main).clickMenuItem(R.id.navigation_settings)
        // Settings is built from the intent the menu started.
        val settings = Robolectric.buildActivity(PreferencesActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        AppRun.idle(300)
        val fragment = settings.supportFragmentManager.fragments.filterIsInstance<PreferenceFragmentCompat>().single()
        fragment.findPreference<Preference>("change_pin")!!.performClick()
        // The change_pin preference starts the PIN screen again; the same steps follow: PIN twice,
        // recovery text, Save, then OK on the dialog.
        val change = Robolectric.buildActivity(PrivateFolderLoginActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        typePin(change, "4321")
        typePin(change, "4321")
        change.binding.editTextRecoveryText.setText("my second cat")
        change.binding.buttonOne.performClick()
        AppRun.idle(200)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppRun.idle(200)

        assertEquals("Your PIN was saved.", ShadowToast.getTextOfLatestToast())
        assertTrue(change.isFinishing)
        // Unlike a first visit, changing the PIN opens no list; the screen just finishes.
        assertNull(shadowOf(change).nextStartedActivity)
        assertEquals("4321", prefs.getString("private_folder_pin", null))
        assertEquals("my second cat", prefs.getString("recovery_text_for_private_folder_pin", null))
    }

    @Test
    fun aFileMovedToPrivateIsListedThereSharedThroughTheFileProviderAndUnlockedBack() {
        val main = AppRun.start()
        // The download row has real file bytes, so the shared stream can be compared byte for
        // byte.
        val file = finishedDownload("A clip", "clip.mp4", "the clip's bytes".toByteArray())
        val page = openDownloadedPage(main)
        chooseFromRowMenu(page, "A clip", "Move to private folder")
        // Moving the file empties the public Downloaded list.
        AppRun.idleUntil { rowTitles(page).isEmpty() }

        val login = openPrivateFolder(main)
        setNewPin(login, "1234", "my first cat")
        val files = openedList(login)
        val privatePage = files.supportFragmentManager.fragments.filterIsInstance<DownloadedItemsFragment>().single()
        AppRun.idleUntil { rowTitles(privatePage) == listOf("A clip") }

        // Recreated by the system (a rotation), the screen still lists the private files.
        val recreated = Robolectric.buildActivity(PrivateFolderDownloadedFilesActivity::class.java, files.intent).setup().recreate().get()
        // After recreation, the files screen still holds exactly one DownloadedItemsFragment, and
        // it lists the private file.
        val restoredPage = recreated.supportFragmentManager.fragments.filterIsInstance<DownloadedItemsFragment>().single()
        AppRun.idleUntil { rowTitles(restoredPage) == listOf("A clip") }

        // A name that is taken on disk (here by a folder) is refused with a message, and the row keeps its file.
        val privatePath = storedRow(file)!!.filePath
        // A folder with the target name blocks the rename on disk.
        File(File(privatePath).parentFile, "holiday.mp4").mkdir()
        chooseFromRowMenu(privatePage, "A clip", "Rename")
        answerRenameDialog("holiday")
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast())
        // The stored path is unchanged after the refused rename.
        assertEquals(privatePath, storedRow(file)!!.filePath)

        chooseFromRowMenu(privatePage, "A clip", "Share")
        val uri = sentIntent(files).getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The shared stream is a content URI under the app's FileProvider authority, and it reads
        // back the original bytes.
        assertEquals("tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.provider", uri.authority)
        assertArrayEquals("the clip's bytes".toByteArray(), files.contentResolver.openInputStream(uri)!!.use { it.readBytes() })

        chooseFromRowMenu(privatePage, "A clip", "Unlock file")
        // Unlocking empties the private list and brings the row back to the public page.
        AppRun.idleUntil { rowTitles(privatePage).isEmpty() }
        AppRun.idleUntil { rowTitles(page) == listOf("A clip") }
        val row = storedRow(file)!!
        // The row is public again, stored under Movies/Video Downloader with its file name
        // unchanged.
        assertEquals(0, row.isPrivate)
        assertEquals("Movies/Video Downloader/clip.mp4", row.filePath)
        assertEquals("clip.mp4", displayName(row))
    }

    /** The private-folder item of the main screen's bottom navigation opens the PIN screen. */
    private fun openPrivateFolder(main: MainActivity): PrivateFolderLoginActivity {
        main.binding.bottomNavigation.findViewById<View>(R.id.navigation_private_folder).performClick()
        // The tap only records the start; the PIN screen is built from the recorded intent below.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(PrivateFolderLoginActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(PrivateFolderLoginActivity::class.java, intent).setup().get().also { AppRun.idle(200) }
    }

    private fun typePin(login: PrivateFolderLoginActivity, pin: String) {
        // There is no submit step: each setText counts as one full entry, and the screen reacts to
        // the text itself.
        login.binding.pinView.setText(pin)
        AppRun.idle(200)
    }

    /** A new PIN typed twice, its recovery text, Save, and OK on the warning. */
    private fun setNewPin(login: PrivateFolderLoginActivity, pin: String, recovery: String) {
        typePin(login, pin)
        typePin(login, pin)
        // layoutRight, which holds the recovery field and Save, shows after two matching entries;
        // after a mismatch it stays hidden.
        assertEquals(View.VISIBLE, login.binding.layoutRight.visibility)
        login.binding.editTextRecoveryText.setText(recovery)
        login.binding.buttonOne.performClick()
        AppRun.idle(200)
        // Save opens a warning dialog titled Important, which is confirmed with OK.
        val warning = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(AppRun.visibleTexts(warning.window!!.decorView).contains("Important"))
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppRun.idle(200)
    }

    /** The private files screen the PIN screen started, running. */
    private fun openedList(login: FragmentActivity): PrivateFolderDownloadedFilesActivity {
        // Takes the start recorded on the given screen and fails unless it is the private files
        // list.
        val intent = shadowOf(login).nextStartedActivity
        assertEquals(PrivateFolderDownloadedFilesActivity::class.java.name, intent.component!!.className)
        // Builds and runs the list screen, then idles 500 ms before returning it.
        return Robolectric.buildActivity(PrivateFolderDownloadedFilesActivity::class.java, intent).setup().get().also { AppRun.idle(500) }
    }
}
