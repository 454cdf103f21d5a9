/*
 * Builds the settings screen in code and routes purchase results to a dialog. onCreate sets up the
 * toolbar and adds SettingsFragment once, and onResume points BillingManager's listener at
 * onPurchasesUpdated. That way a purchase started from the fragment's premium row reports back
 * here. onPurchasesUpdated picks a title, message and success flag and hands them to
 * ShowPreferencesDialogRunnable on the UI thread. The fragment builds its whole preference tree in
 * onCreatePreferences, and some rows depend on AppConfig flags and the premium state at that
 * moment.
 */
package tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import app.billing.BillingManager
import app.config.AppConfig
import app.download.model.SiteType
import app.media.util.MediaHelper
import app.splash.ShowPreferencesDialogRunnable
import app.ui.binding.AppBarFrameBinding
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import kotlin.jvm.internal.Ref
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.appintro.HelpIntroActivity

/**
 * The settings screen: buy premium (the result dialog runs through ShowPreferencesDialogRunnable),
 * change the private-folder PIN, the publisher's other apps and the help tutorials.
 */
class PreferencesActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate, so using it before then throws UninitializedPropertyAccessException.
     */
    lateinit var binding: AppBarFrameBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AppBarFrameBinding.inflate(layoutInflater)
        setContentView(binding.rootView)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setTitle(R.string.splash_pref_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The up arrow finishes this activity instead of navigating to a parent.
        binding.toolbar.setNavigationOnClickListener { finish() }
        // On recreation the fragment manager restores SettingsFragment itself, so replacing it
        // again would put a fresh instance over the restored one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(binding.frameContainer.id, SettingsFragment())
                .commit()
        }
    }

    /** Set on every resume: the purchase result comes back to the screen that was last shown. */
    override fun onResume() {
        super.onResume()
        // The listener is a single slot, so whichever screen resumed last receives the result;
        // this bound reference replaces any earlier one.
        BillingManager.purchasesUpdatedListener = this::onPurchasesUpdated
    }

    /** Response codes: 0 OK, 7 item already owned, 1 user cancelled (no dialog). */
    private fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        // The values start as the error case and are wrapped in Ref holders because
        // ShowPreferencesDialogRunnable takes the holders, not plain strings.
        val title = Ref.ObjectRef<String>()
        title.element = getString(R.string.buy_premium_error_title)
        val message = Ref.ObjectRef<String>()
        message.element = getString(R.string.buy_premium_error_message)
        val success = Ref.BooleanRef()
        // Any code not listed, for example 3, keeps the error title and message with success
        // false, and so does code 0 with a null purchase list.
        when (result.responseCode) {
            0 -> if (purchases != null) {
                success.element = true
                title.element = getString(R.string.buy_premium_success_title)
                message.element = getString(R.string.buy_premium_success_message)
            }
            // Already-owned changes only the message, so the dialog keeps the error title and
            // success stays false.
            7 -> message.element = getString(R.string.buy_premium_error_already_owned_message)
            1 -> return
        }
        // runOnUiThread runs the dialog at once on the main thread, or posts it there when called
        // from another thread.
        runOnUiThread(ShowPreferencesDialogRunnable(this, title, message, success))
    }

    /**
     * A nested (not inner) class has the public no-argument constructor the fragment manager needs
     * to recreate it.
     */
    class SettingsFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            val context = requireContext()
            val screen = preferenceManager.createPreferenceScreen(context)

            // Checked only when the tree is built, so after buying premium the row stays until
            // onCreatePreferences runs again.
            if (AppConfig.isInappActive && !BillingManager.isPremium()) {
                screen.addPreference(Preference(context).apply {
                    key = "premium"
                    setTitle(R.string.splash_pref_premium)
                    setOnPreferenceClickListener {
                        BillingManager.launchBillingFlow(requireActivity())
                        true
                    }
                })
            }
            screen.addPreference(Preference(context).apply {
                key = "change_pin"
                setTitle(R.string.splash_pref_change_pin)
                setOnPreferenceClickListener {
                    // The "change_pin" action makes PrivateFolderLoginActivity ask for a new PIN
                    // even when one is already stored.
                    startActivity(
                        Intent(context, PrivateFolderLoginActivity::class.java).putExtra("action", "change_pin")
                    )
                    true
                }
            })
            if (AppConfig.showFamilyAppsInPreferences) {
                screen.addPreference(Preference(context).apply {
                    key = "family_apps"
                    setTitle(R.string.splash_pref_family_apps)
                    setOnPreferenceClickListener {
                        startActivity(Intent(context, FamilyAppsActivity::class.java))
                        true
                    }
                })
            }
            // The feedback mail goes to the configured contact address, shown here.
            screen.addPreference(Preference(context).apply {
                key = "contact"
                setTitle(R.string.premium_pref_contact)
                summary = AppConfig.contactEmail
                setOnPreferenceClickListener {
                    MediaHelper.showFeedbackDialog(requireActivity())
                    true
                }
            })

            // The category must be added to the screen before its children, since it needs the
            // screen's preference manager to attach them.
            val help = PreferenceCategory(context)
            help.setTitle(R.string.splash_pref_help)
            screen.addPreference(help)
            val tutorials = listOf(
                SiteType.TWITTER to R.string.splash_pref_help_twitter,
                SiteType.TIKTOK to R.string.splash_pref_help_tiktok,
                SiteType.PINTEREST to R.string.splash_pref_help_pinterest,
                SiteType.INSTAGRAM to R.string.splash_pref_help_instagram
            )
            // Each tutorial's key and the "type" extra use the same site code, so a row's key
            // matches the tutorial it opens.
            for ((site, titleRes) in tutorials) {
                help.addPreference(Preference(context).apply {
                    key = "help_" + site.getSource().code
                    setTitle(titleRes)
                    setOnPreferenceClickListener {
                        startActivity(
                            Intent(context, HelpIntroActivity::class.java).putExtra("type", site.getSource().code)
                        )
                        true
                    }
                })
            }
            // Assigned last, so the finished tree is attached and shown in one step.
            preferenceScreen = screen
        }
    }
}
