package tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.billing.BillingManager
import app.config.AppConfig
import app.config.EventPostTask
import app.download.DownloadQueue
import app.download.model.EventDownloadProgress
import app.download.model.EventDownloadStatusChanged
import app.splash.AdWatchClickListener
import app.splash.BackPressDismissListener
import app.splash.DialogDismissClickListener
import app.splash.DownloadEventTask
import app.splash.MainBackClickListener
import app.splash.MainDismissListener
import app.splash.MainNavListener
import app.splash.MainRefreshRunnable
import app.splash.OpenInstallAppRunnable
import app.splash.OpenShareIntentRunnable
import app.splash.PurchaseResultHandler
import app.splash.ShowRewardedAdRunnable
import app.splash.WatchAdCountDownTimer
import app.ui.binding.BottomNavBinding
import app.ui.binding.RelativeTextBinding
import app.ui.binding.WatchAdBinding
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.jvm.internal.Ref
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R
import unnamed.ProviderFactory

/**
 * The main screen: the Download and Downloaded pages under a bottom navigation, the badge of
 * active downloads, the exit sheet on Back and a link shared into the app.
 */
class MainActivity : AppCompatActivity() {

    lateinit var binding: BottomNavBinding

    /** The exit sheet shown on Back; Back inside it closes the app while this is true. */
    var exitDialogEnabled: Boolean = true
    lateinit var backpressExitBottomSheetDialog: BottomSheetDialog

    @JvmField
    var dialogShowing: Boolean = false

    /** The text of an ACTION_SEND intent, handed to the Download page. */
    @JvmField
    var sharedUrl: String? = null

    /** The rating dialog is asked for at most once per main screen. */
    var rateRequested: Boolean = false

    private val pages = listOf(ProviderFactory.FIRST, ProviderFactory.SECOND, ProviderFactory.THIRD)
    private lateinit var navListener: MainNavListener
    private val purchaseResultHandler = PurchaseResultHandler(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = BottomNavBinding.inflate(layoutInflater)
        setContentView(binding.rootView)
        setSupportActionBar(binding.toolbar)

        navListener = MainNavListener(this)
        binding.bottomNavigation.menu.clear()
        binding.bottomNavigation.inflateMenu(R.menu.splash_main_bottom_navigation)
        binding.bottomNavigation.setOnNavigationItemSelectedListener(navListener)
        if (savedInstanceState == null) {
            showPage(0)
        }

        val exitView = RelativeTextBinding.inflate(layoutInflater)
        exitView.textView.setText(R.string.splash_exit_message)
        exitView.textView.setOnClickListener(MainBackClickListener(this))
        if (AppConfig.showAdOnExitActivity) {
            AppConfig.loadNativeAd(this, exitView.contentLayout, "medium")
        }
        backpressExitBottomSheetDialog = BottomSheetDialog(this)
        backpressExitBottomSheetDialog.setContentView(exitView.rootView)
        backpressExitBottomSheetDialog.setOnKeyListener(BackPressDismissListener(this))
        backpressExitBottomSheetDialog.setOnDismissListener(MainDismissListener(this))

        EventBus.getDefault().register(this)

        val handler = Handler(Looper.getMainLooper())
        if (AppConfig.redirectToNewApp) {
            handler.post(OpenInstallAppRunnable(this))
            return
        }
        if (intent?.action == Intent.ACTION_SEND && intent.type == "text/plain") {
            sharedUrl = intent.getStringExtra(Intent.EXTRA_TEXT)
            handler.post(OpenShareIntentRunnable(this))
        }
        if (AppConfig.showAdOnStart && !BillingManager.isPremium()) {
            handler.post(ShowRewardedAdRunnable(this))
        }
    }

    override fun onResume() {
        super.onResume()
        // Set on every resume: the purchase result comes back to the screen that was last shown.
        BillingManager.purchasesUpdatedListener = purchaseResultHandler
        Handler(Looper.getMainLooper()).post(MainRefreshRunnable(this))
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The clipboard can be read once the window has the focus: the Download page looks at it.
        if (hasFocus) {
            Handler(Looper.getMainLooper()).post(EventPostTask.instance)
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        if (BillingManager.purchasesUpdatedListener === purchaseResultHandler) {
            // Keeps no reference to this destroyed screen.
            BillingManager.purchasesUpdatedListener = null
        }
        if (dialogShowing) {
            backpressExitBottomSheetDialog.dismiss()
        }
        super.onDestroy()
    }

    /** Shows page [index] of [ProviderFactory]: each call builds a new fragment. */
    fun showPage(index: Int) {
        supportFragmentManager.beginTransaction()
            .replace(binding.fragmentContainer.id, pages[index].invoke() as Fragment)
            .commit()
        invalidateOptionsMenu()
    }

    /**
     * The badge of the Download page shows the active downloads, the Downloaded page's badge the
     * downloads finished since that list was last seen.
     */
    fun updateDownloadBadge(count: Int = DownloadQueue.countActive()) {
        val activeBadge = binding.bottomNavigation.getOrCreateBadge(R.id.navigation_download)
        activeBadge.number = count
        activeBadge.isVisible = count > 0
        val completed = DownloadQueue.completedCount
        val completedBadge = binding.bottomNavigation.getOrCreateBadge(R.id.navigation_downloaded)
        completedBadge.number = completed
        completedBadge.isVisible = completed > 0
    }

    fun onDownloadCompleted() {
        Toast.makeText(applicationContext, getString(R.string.download_successful), Toast.LENGTH_SHORT).show()
    }

    /** Status changes come from the download threads; the badge is updated on the UI thread. */
    @Subscribe
    fun onDownloadStatusChanged(event: EventDownloadStatusChanged) {
        runOnUiThread(DownloadEventTask(event, this))
    }

    /** A started or resumed download counts on the badge once its bytes come in. */
    @Subscribe
    fun onDownloadProgress(event: EventDownloadProgress) {
        runOnUiThread(MainRefreshRunnable(this))
    }

    override fun onBackPressed() {
        if (exitDialogEnabled && !dialogShowing) {
            dialogShowing = true
            backpressExitBottomSheetDialog.show()
            return
        }
        if (dialogShowing) {
            backpressExitBottomSheetDialog.dismiss()
        }
        super.onBackPressed()
    }

    /** The watch-ad dialog: a 4 s countdown, then the rewarded ad starts unless "No" is pressed. */
    fun showWatchAdDialog() {
        val dialog = Ref.ObjectRef<AlertDialog?>()
        val watchAd = WatchAdBinding.inflate(layoutInflater)
        val timer = WatchAdCountDownTimer(watchAd, this)
        watchAd.buttonWatchAd.setOnClickListener(AdWatchClickListener(timer, this, dialog))
        watchAd.textViewButtonNo.setOnClickListener(DialogDismissClickListener(timer, dialog))
        dialog.element = AlertDialog.Builder(this).setView(watchAd.rootView).create()
        dialog.element?.show()
        timer.start()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.splash_main_toolbar, menu)
        menu.findItem(R.id.navigation_watch_ad).isVisible = AppConfig.showGiftAdInToolbar
        menu.findItem(R.id.navigation_premium).isVisible = AppConfig.isInappActive && !BillingManager.isPremium()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.navigation_watch_ad -> showWatchAdDialog()
            R.id.navigation_premium -> BillingManager.launchBillingFlow(this)
            R.id.navigation_settings -> startActivity(Intent(this, PreferencesActivity::class.java))
            R.id.navigation_private_folder -> navListener.onNavigationItemSelected(item)
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }
}
