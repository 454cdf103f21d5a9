/*
 * Lets the user enter or paste a media link, extract its download options in the background, and
 * follow the download queue. A URL reaches performExtractDownloadUrls from the clipboard, from an
 * EventBus request, or from other callers. That method checks the network and rejects YouTube
 * links. It may then offer a sibling downloader app instead. Otherwise it launches a coroutine on
 * ioScope that tries extractors in a configured order and leaves the outcome in extractResult for
 * DownloadOptionsDialog. Download progress arrives as EventBus events while the fragment is
 * attached between onAttach and onDetach, and main-thread runnables apply it to items and the
 * adapter. binding is only usable after onCreateView.
 */
package app.download.fragment

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config.AppConfig
import app.billing.BillingManager
import app.ui.binding.OtherAppAdBinding
import app.ui.binding.RecyclerEditBinding
import app.database.entity.FileEntity
import app.downloads.listeners.DownloadAdapter
import app.downloads.listeners.FamilyAppsAdapter2
import app.download.ui.DismissListener
import app.download.ui.DownloadOptionsDialog
import app.download.DownloadCallback
import app.download.DownloadQueue
import app.download.model.DownloadData
import app.download.model.DownloadStatus
import app.model.EventAutoStartDownload
import app.download.model.EventDownloadProgress
import app.download.model.EventDownloadStart
import app.download.model.EventDownloadStatusChanged
import app.model.EventPremiumBought
import app.download.model.EventSetUrlAndExtract
import app.model.EventUpdateLastAutoPastedUrl
import app.model.ExtractorType
import app.download.model.SiteType
import app.download.model.UrlItem
import app.download.model.WebSource
import app.media.util.AppRateDialog
import app.media.util.FirebaseAnalyticsLogger
import app.media.util.MediaHelper
import app.media.util.PrefsHolder
import app.log.Timber
import kotlin.jvm.internal.Ref
import com.bumptech.glide.Glide
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.MainActivity
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.CancellationException

class DownloadFragment : Fragment() {
    /**
     * Assigned in onCreateView by hand from findViewById lookups. Code that touches it before the
     * view exists throws UninitializedPropertyAccessException, which is why checkClipboard and the
     * premium handler only write to it when isVisible.
     */
    lateinit var binding: RecyclerEditBinding

    /**
     * Neither scope follows the fragment lifecycle, so only the extractJob launched on ioScope is
     * cancelled, by the progress dialog's dismiss listener, by a forced restart and by onDestroy.
     */
    val ioScope = CoroutineScope(Dispatchers.IO)
    val mainScope = CoroutineScope(Dispatchers.Main)
    /**
     * Synchronized because download callbacks and the UI can reach it from different threads.
     * onViewCreated hands this same instance to DownloadAdapter, so it is cleared and refilled in
     * place rather than replaced.
     */
    @JvmField val items: MutableList<FileEntity> =
        Collections.synchronizedList(ArrayList<FileEntity>())
    val downloadListener = BusDownloadListener()
    @JvmField var adapter: DownloadAdapter? = null
    /**
     * The running extraction, if any. performExtractDownloadUrls reads its state to decide whether
     * to skip, reshow progress or cancel and restart.
     */
    private var extractJob: Job? = null
    /**
     * Written from the IO coroutine and read on the main thread. If it still holds options for the
     * same pageUrl, the next extraction of that URL reuses it without any network work.
     */
    @JvmField var extractResult: DownloadData? = null
    /**
     * Set by checkClipboard and onSetUrlAndExtract before they call performExtractDownloadUrls.
     * That method copies it into a local once, so later changes do not affect a run already
     * started.
     */
    @JvmField var url: String? = null
    /**
     * The last non-YouTube http(s) link taken from the clipboard. It stops the same clipboard
     * content from being extracted again on every resume.
     */
    private var lastClipboardUrl: String? = null
    /**
     * Set just before the progress dialog is shown. A forced call for this same URL while the job
     * still runs only reshows progress instead of restarting.
     */
    private var lastExtractedUrl = ""
    /**
     * Mirrors the input field through urlTextWatcher so onResume can put the text back.
     */
    private var lastPastedText = ""
    /**
     * Built in onCreate. performExtractDownloadUrls builds a simpler one if this is null.
     */
    @JvmField var progressDialog: DownloadOptionsDialog? = null

    var activityLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Only afterTextChanged does work: it copies the whole field into lastPastedText after every
     * edit, including programmatic setText calls.
     */
    private val urlTextWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(editable: Editable) {
            lastPastedText = binding.editText.text.toString()
        }

        override fun beforeTextChanged(
            charSequence: CharSequence, i: Int, i2: Int, i3: Int
        ) {

        }

        override fun onTextChanged(
            charSequence: CharSequence, i: Int, i2: Int, i3: Int
        ) {

        }
    }

    fun checkClipboard() {
        val activity: Activity = requireActivity()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = clipboard.primaryClip
        val item = clip?.getItemAt(0)?.text.toString()
        if (item.isNotEmpty()) {
            if (URLUtil.isHttpUrl(item) || URLUtil.isHttpsUrl(
                    item
                )
            ) {
                if (item == lastClipboardUrl) {
                    return
                }
                // Links on youtube.com or youtu.be hosts are ignored without being recorded. The
                // clipboard is checked again each time, but never extracted from automatically.
                val host: String? = Uri.parse(item).host
                if (host == null || !host.contains("youtube.com") && !host.contains(
                        "youtu.be"
                    )
                ) {
                    lastClipboardUrl = item

                    // Prevents a restart when the same link already arrived by another path, such
                    // as onSetUrlAndExtract.
                    if (item == url) {
                        return
                    }
                    url = item
                    // Unforced, so if an extraction is still running this call does nothing. The
                    // field is filled after the call, and the watcher then stores the text in
                    // lastPastedText.
                    performExtractDownloadUrls(false)
                    if (isVisible) {
                        binding.editText.setText(item)
                    }
                }
            }
        }
    }

    /**
     * Fills the horizontal list with entries from AppConfig.familyApps. This happens only when the
     * config flag is on, the array has at least one entry and the user is not premium.
     * getJSONObject and getString throw on malformed entries, which is why onViewCreated wraps
     * this call in try.
     */
    fun showFamilyApps() {
        if (AppConfig.showFamilyAppsInMain) {
            val otherApps = AppConfig.familyApps
            if (otherApps != null && otherApps.length() >= 1) {
                if (BillingManager.isPremium()) {
                    return
                }
                val context = getActivity()?.getApplicationContext()
                val linearLayoutManager = LinearLayoutManager(
                    context,
                    LinearLayoutManager.HORIZONTAL, false
                )
                binding.recyclerViewSecond.setLayoutManager(linearLayoutManager)
                val items = ArrayList<JSONObject>()
                for (i in 0..<otherApps.length()) {
                    val temp = otherApps.getJSONObject(i)
                    // optBoolean defaults to false, so entries without the flag stay hidden.
                    if (temp.optBoolean("show_in_main", false)) {
                        items.add(temp)
                    }
                }

                val familyActivity = getActivity() as AppCompatActivity
                val listener: FamilyAppsAdapter2.OnAppClickListener = object : FamilyAppsAdapter2.OnAppClickListener {
                    override fun onAppClick(app: JSONObject, position: Int) {
                        val params = Bundle()
                        params.putString(
                            "app_name",
                            app.getString("short_name".replace(" ", ""))
                        )
                        FirebaseAnalyticsLogger.firebaseAnalyticWrapper.firebaseAnalytics
                            .logEvent("clickFamilyAppInMain", params)

                        val activity = getActivity() as AppCompatActivity
                        val packageName = app.getString("package_name")

                        // Opens the store app through a market: URI first. Any exception falls
                        // back to the web store page, and that fallback is not itself guarded.
                        try {
                            activity.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=$packageName")
                                )
                            )
                        } catch (anfe: Exception) {
                            activity.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                                )
                            )
                        }
                    }
                }

                val familyAdapter = FamilyAppsAdapter2(
                    familyActivity,
                    items, listener
                )
                binding.recyclerViewSecond.setAdapter(familyAdapter)
            }
        }
    }

    /**
     * forced decides what happens to a running job. Example: forced is true and the job is running
     * for the same URL, so progress is shown again. Forced is true and the job is running for
     * another URL, so it is cancelled and replaced. Forced is false and a job is running, so the
     * call returns whatever the URL. The checks then run in order: network, empty URL, scheme,
     * YouTube, sibling-app offer, cached result, background extraction.
     */
    fun performExtractDownloadUrls(forced: Boolean) {
        val url = this.url

        // A missing job counts as done. A job that is being cancelled is neither completed nor
        // active, so it also counts as not running.
        val extractJobDone = extractJob?.isCompleted ?: true
        val extractJobStillRunning = if (extractJobDone) false else extractJob?.isActive == true
        val urlWasAlreadyExtracted = (lastExtractedUrl == url)

        if (forced) {
            if (extractJobStillRunning && urlWasAlreadyExtracted) {
                progressDialog?.showProgress()
                FirebaseAnalyticsLogger.firebaseAnalyticWrapper.firebaseAnalytics
                    .logEvent("performExtractDownloadUrlsSameUrl", null)

                return
            } else {
                extractJob?.cancel()
            }
        } else if (extractJobStillRunning) {
            return
        }

        // Runs before the empty-URL check, so offline with an empty field still shows the network
        // toast.
        val cm = requireActivity().getApplicationContext()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = cm.getActiveNetworkInfo()
        if (netInfo == null || !netInfo.isConnected) {
            val message = getString(R.string.network_connection_error)
            Toast.makeText(activity?.applicationContext, message, Toast.LENGTH_LONG).show()
            return
        }

        // An empty or null URL returns silently, with no message.
        if (url.isNullOrEmpty()) {
            return
        }
        if (!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url)) {
            val message = getString(R.string.please_enter_valid_url)
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            return
        }
        // YouTube links get an informational dialog. Its OK button does nothing beyond the
        // dialog's own dismissal.
        if (MediaHelper.isYoutubeUrl(url)) {
            FirebaseAnalyticsLogger.firebaseAnalyticWrapper.firebaseAnalytics
                .logEvent("downloadFragmentExtractYoutubeError", null)
            val activity =
                requireActivity() as AppCompatActivity
            val title = getString(R.string.youtube_dont_allow_dialog_title)
            val message = getString(R.string.youtube_dont_allow_message)

            var builder: AlertDialog.Builder?
            val context = activity.applicationContext
            builder = AlertDialog.Builder(activity)
            builder.setTitle(title)
            builder.setMessage(message)
            builder.setPositiveButton(
                context.getString(R.string.ok),
                NoOpClickListener()
            )
            val dialog = builder.create()
            dialog.show()
            return
        }

        // itemWebSource later picks the extractor order, and source picks a sibling app. If
        // detection throws, both stay null and the flow goes on with extraction here.
        var isSupportedInOtherApp = false
        var itemWebSource: WebSource? = null
        var source: WebSource? = null

        try {
            itemWebSource = MediaHelper.detectSource(url)
            source = MediaHelper.detectDownloaderSource(url)

            if (source != null && source != AppConfig.lastSource) {
                FirebaseAnalyticsLogger.firebaseAnalyticWrapper.firebaseAnalytics
                    .logEvent("supportedSourceApp_" + source.code, null)
            }
        } catch (throwable: Exception) {
            Timber.error(throwable)
        }

        // The offer applies only when the link's downloader source differs from the source this
        // app is set to.
        if (source != AppConfig.lastSource && source != null) {
            try {
                // Maps the source code to that sibling app's JSON info. Unknown codes give null,
                // so no offer is made and extraction runs here.
                val data: JSONObject? = when (source.code) {
                    SiteType.INSTAGRAM.getSource().code -> {
                        AppConfig.instagramDownloaderAppInfos
                    }

                    SiteType.INSTAGRAM_STORY.getSource().code -> {
                        AppConfig.instaStoryDownloaderAppInfos
                    }

                    SiteType.PINTEREST.getSource().code -> {
                        AppConfig.pinterestDownloaderAppInfos
                    }

                    SiteType.TWITTER.getSource().code -> {
                        AppConfig.twitterDownloaderAppInfos
                    }

                    SiteType.TIKTOK.getSource().code -> {
                        AppConfig.tiktokDownloaderAppInfos
                    }

                    SiteType.FACEBOOK.getSource().code -> {
                        AppConfig.facebookDownloaderAppInfos
                    }

                    SiteType.ALL_DOWNLOADER.getSource().code -> {
                        AppConfig.allDownloaderAppInfos
                    }

                    else -> null
                }
                if (data != null) {
                    val packageName = data.getString("package_name")
                    if (packageName != null && !packageName.isEmpty()) {
                        // The link is handled by another app of ours: offer it instead of extracting here
                        isSupportedInOtherApp = true
                        // Closes any visible progress so that only the offer dialog remains.
                        progressDialog?.dismissDialog()

                        // Captured by the close listener and assigned after create(). The close
                        // button can only be tapped once the dialog is shown, by which time this
                        // is set.
                        var alertDialog: Dialog? = null
                        val otherBinding = OtherAppAdBinding.inflate(LayoutInflater.from(getActivity()))
                        otherBinding.textViewAppName.text = data.getString("app_name")

                        val imageUrl = data.getString("icon_url")
                        if (imageUrl != null && !imageUrl.isEmpty()) {
                            otherBinding.imageViewAppIcon.visibility = View.VISIBLE
                            Glide.with(requireActivity().applicationContext)
                                .load(data.getString("icon_url")).into(otherBinding.imageViewAppIcon)
                        } else {
                            otherBinding.imageViewAppIcon.visibility = View.GONE
                        }

                        otherBinding.buttonInstallApp.setOnClickListener(object :
                            View.OnClickListener {
                            override fun onClick(v: View?) {
                                // The market: link needs a store app; without one, the tap is only logged.
                                try { startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + data.getString("package_name"))
                                    )
                                ) } catch (e: ActivityNotFoundException) {
                                    Timber.error(e)
                                }
                            }
                        })
                        otherBinding.imageViewCloseDialog.setOnClickListener(object :
                            View.OnClickListener {
                            override fun onClick(v: View?) {
                                alertDialog?.dismiss()
                            }
                        })

                        val dialogBuilder =
                            AlertDialog.Builder(requireActivity())
                        dialogBuilder.setView(otherBinding.root)
                        val dialog = dialogBuilder.create()
                        alertDialog = dialog
                        dialog.show()
                    }
                }
            } catch (throwable: Exception) {
                // A missing key makes getString throw before the dialog is shown. The offer is
                // dropped and extraction proceeds in this app.
                Timber.error(throwable)
                isSupportedInOtherApp = false
            }
        }

        if (isSupportedInOtherApp) {
            return
        }

        // Its dismiss listener cancels the running job.
        if (progressDialog == null) {
            progressDialog = DownloadOptionsDialog(
                requireActivity(), this,
                DismissListener {
                    extractJob?.cancel()
                })
        }
        progressDialog?.showProgress()

        // Recorded before the cache check, so even a reshown cached result counts as the last
        // extracted URL.
        lastExtractedUrl = url

        // Reuses the previous result only for the same page with at least one option. A stored
        // failure for the URL runs extraction again.
        if (extractResult?.pageUrl == url && (extractResult?.downloadOptions?.size ?: 0) > 0) {
            progressDialog?.showItem(extractResult)

            FirebaseAnalyticsLogger.firebaseAnalyticWrapper.firebaseAnalytics
                .logEvent("extractDownloadOptionsSameUrl", null)
            return
        }

        extractJob = ioScope.launch(block = {
            try {
                // Clears the previous result before new attempts overwrite it.
                extractResult?.reset()
                // A comma-separated list of extractor codes. It can be replaced below when it is
                // empty or when the link belongs to another downloader source.
                var extractOrder = AppConfig.extractOrderForUrl(url)
                val webSource = itemWebSource
                if (webSource != null) {
                    if (extractOrder.isNullOrEmpty() || MediaHelper.detectDownloaderSource(url) != AppConfig.lastSource) {
                        val sourceExtractor = MediaHelper.getExtractor(webSource.code)
                        val sourceOrder = AppConfig.extractOrderForSource(webSource.code)
                        val appSource = AppConfig.lastSource
                        // && binds tighter than ||, so this holds for the all-in-one app, or for
                        // the Instagram apps when the link is from Facebook. Example: the
                        // all-in-one app, with web source code x, an empty source order and
                        // extractor site x, ends with extractOrder equal to x.
                        if (appSource == SiteType.ALL_DOWNLOADER.getSource()
                            || arrayOf(SiteType.INSTAGRAM.getSource(), SiteType.INSTAGRAM_STORY.getSource()).contains(appSource)
                            && webSource == ExtractorType.FACEBOOK.getSource()
                        ) {
                            if (sourceOrder.isEmpty()) {
                                if (sourceExtractor != null) {
                                    extractOrder = sourceExtractor.site.code
                                }
                            } else {
                                extractOrder = sourceOrder
                            }
                        }
                    }
                }

                var needLogin = false
                if (extractOrder.isNullOrEmpty()) {
                    FirebaseAnalyticsLogger.firebaseAnalyticWrapper.firebaseAnalytics
                        .logEvent("nullExtractSourceOrderError", null)
                } else {
                    // One UrlItem is shared by every attempt, so a cookie set for an Instagram
                    // extractor stays on it for later extractors too.
                    val urlItem = UrlItem(url)
                    // Try the extractors in the configured order until one returns download options
                    for (code in extractOrder.split(",")) {
                        val extractor = MediaHelper.getExtractor(code)
                        if (extractor == null) {
                            FirebaseAnalyticsLogger.firebaseAnalyticWrapper.firebaseAnalytics
                                .logEvent("nullExtractorError", null)
                            continue
                        }
                        // Uses the stored cookie of the saved Instagram account, keyed by its
                        // username, when one exists.
                        if (extractor.altSite.code == ExtractorType.INSTAGRAM.getSource().code) {
                            val username = PrefsHolder.prefs.getString("insta_account_username", null)
                            if (username != null) {
                                val cookie = PrefsHolder.prefs.getString("insta_account_cookie_$username", "")
                                if (cookie != null) {
                                    urlItem.cookie = cookie
                                }
                            }
                        }

                        // Runs on the IO thread. ensureActive throws if the job was cancelled
                        // meanwhile, so a stale run never overwrites extractResult. Every attempt
                        // stores its result, so after the loop extractResult holds the last one
                        // tried, even a failure.
                        val result = extractor.loadVideo(urlItem, false)
                        ensureActive()
                        extractResult = result
                        if ((result?.downloadOptions?.size ?: 0) > 0) {
                            // The successful extractor's altSite is handed to the dialog before
                            // the loop stops.
                            progressDialog?.adController = extractor.altSite
                            FirebaseAnalyticsLogger.firebaseAnalyticWrapper.firebaseAnalytics
                                .logEvent("extractorExtractSuccess_" + extractor.site.code, null)
                            break
                        }
                        // An Instagram result that asks for login stops the loop, because other
                        // extractors are not tried once login is needed.
                        if (extractor.altSite.code == ExtractorType.INSTAGRAM.getSource().code
                            && extractResult?.needLogin == true
                        ) {
                            needLogin = true
                            break
                        }
                        FirebaseAnalyticsLogger.firebaseAnalyticWrapper.firebaseAnalytics
                            .logEvent("extractorExtractFail_" + extractor.site.code, null)
                    }
                }

                // Checked again so a cancelled run posts nothing to the UI. The login flag and
                // detected source are passed to LoginPromptRunnable on the UI thread.
                ensureActive()
                activity?.runOnUiThread(LoginPromptRunnable(Ref.BooleanRef().also { it.element = needLogin }, Ref.ObjectRef<WebSource?>().also { it.element = webSource }, this@DownloadFragment))

                val finalResult = extractResult
                if (finalResult != null && finalResult.downloadOptions.size >= 1) {
                    FirebaseAnalyticsLogger.firebaseAnalyticWrapper.firebaseAnalytics
                        .logEvent("extractDownloadOptionsSuccess", null)
                } else {
                    FirebaseAnalyticsLogger.firebaseAnalyticWrapper.firebaseAnalytics
                        .logEvent("extractDownloadOptionsFail", null)
                }
            } catch (e: CancellationException) {
                // Cancellation from a dismiss, a forced restart or onDestroy ends here and is only
                // logged. This clause must stay before the generic one to keep its own analytics
                // event.
                Timber.error(e)
                FirebaseAnalyticsLogger.firebaseAnalyticWrapper.firebaseAnalytics
                    .logEvent("extractDOCancellationException", null)
            } catch (e: Exception) {
                Timber.error(e)
                FirebaseAnalyticsLogger.firebaseAnalyticWrapper.firebaseAnalytics
                    .logEvent("extractDownloadOptionsException", null)
            }
        })
    }

    /**
     * Registering here and unregistering in onDetach limits event delivery to the attached period.
     * activity?. in the handlers also skips work once the host is gone.
     */
    public override fun onAttach(context: Context) {
        super.onAttach(context)
        EventBus.getDefault().register(this)
    }

    /**
     * registerForActivityResult must be called while the fragment is being created, before it
     * starts, which is why the launcher is set up here.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        activityLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(), ExtractResultCallback(this)
        )

        // This dialog's dismiss both cancels the extraction and runs the banner loader's dismiss
        // step.
        progressDialog = DownloadOptionsDialog(
            requireActivity(),
            this, object : DismissListener {
                override fun onDismiss() {
                    extractJob?.cancel()
                    AdBannerLoader(this@DownloadFragment).onDismiss()
                }
            })
    }

    /**
     * Inflates without the container. Each required view is looked up and a missing one throws
     * with its resource name, so layout mismatches fail at once rather than later.
     */
    public override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val root = getLayoutInflater().inflate(R.layout.fragment_download, null, false)
        val buttonExtractDownloadUrls = root.findViewById<AppCompatButton>(R.id.buttonExtractDownloadUrls)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.buttonExtractDownloadUrls))
        val buttonPaste = root.findViewById<AppCompatButton>(R.id.buttonPaste)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.buttonPaste))
        val editText = root.findViewById<AppCompatEditText>(R.id.editTextTweetUrl)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.editTextTweetUrl))
        val imageViewPaste = root.findViewById<AppCompatImageView>(R.id.imageViewPaste)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.imageViewPaste))
        val mrecContainer = root.findViewById<RelativeLayout>(R.id.mrecContainer)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.mrecContainer))
        val recyclerViewSecond = root.findViewById<RecyclerView>(R.id.recyclerFamilyApps)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.recyclerFamilyApps))
        val recyclerView = root.findViewById<RecyclerView>(R.id.recyclerViewDownloadingItems)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.recyclerViewDownloadingItems))
        val relativeLayoutSearchInputContainer =
            root.findViewById<RelativeLayout>(R.id.relativeLayoutSearchInputContainer)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.relativeLayoutSearchInputContainer))

        val rootLayout = root as ConstraintLayout
        binding = RecyclerEditBinding(
            rootLayout,
            buttonExtractDownloadUrls,
            buttonPaste,
            editText,
            imageViewPaste,
            mrecContainer,
            recyclerView,
            recyclerViewSecond,
            relativeLayoutSearchInputContainer
        )

        return rootLayout
    }

    override fun onDestroy() {
        // An extraction still running would post its result to a screen that is gone.
        extractJob?.cancel()
        super.onDestroy()
    }

    override fun onDetach() {
        super.onDetach()

        EventBus.getDefault().unregister(this)
    }

    /**
     * Events already arrive on the main thread, and runOnUiThread then runs the runnable at once.
     * UpdateItemRunnable gets the event and this fragment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadProgress(event: EventDownloadProgress) {
        activity?.runOnUiThread(UpdateItemRunnable(this, event))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadStart(event: EventDownloadStart) {
        // A new download changes the list shape, so the list is rebuilt from the queue.
        activity?.runOnUiThread(LoadItemsRunnable(this))
    }

    /**
     * StatusUpdateRunnable receives the status event on the UI thread, or is skipped when the
     * fragment has no activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadStatusChanged(event: EventDownloadStatusChanged) {
        activity?.runOnUiThread(StatusUpdateRunnable(event, this))
    }

    /**
     * Treats an auto-start request as a fresh clipboard check, so the unforced extraction and
     * duplicate-link rules apply.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventAutoStartDownload(event: EventAutoStartDownload) {
        checkClipboard()
    }


    /**
     * Hides the ad container only while visible. When not visible, onViewCreated decides
     * visibility again from config.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventEventPremiumBought(event: EventPremiumBought) {
        try {
            if (isVisible) {
                if (BillingManager.isPremium()) {
                    binding.contentLayout.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            Timber.error(e)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventUpdateLastAutoPastedUrl(event: EventUpdateLastAutoPastedUrl) {
        throw NullPointerException()
    }

    /**
     * The private-folder menu entry is hidden while this screen is shown.
     */
    public override fun onPrepareOptionsMenu(menu: Menu) {
        val privateFolderMenuItem = menu.findItem(R.id.navigation_private_folder)
        privateFolderMenuItem.setVisible(false)
        super.onPrepareOptionsMenu(menu)
    }

    /**
     * Request code 222 handles the storage permission for downloads. Either way the download is
     * not resumed; the user is told to tap again or to allow the permission.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 222) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                val message = getString(R.string.please_click_download_button_again)
                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            } else {
                val message = getString(R.string.please_allow_file_write_permission_for_download)
                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Restores the typed text first, so a new clipboard link found by checkClipboard replaces it
     * when the fragment is visible.
     */
    override fun onResume() {
        super.onResume()

        if (lastPastedText.length > 0) {
            binding.editText.setText(lastPastedText)
        }
        checkClipboard()
    }

    /**
     * Forced, so a request for a different URL cancels a running job, and a request for the same
     * URL only reshows progress.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSetUrlAndExtract(event: EventSetUrlAndExtract) {
        this.url = event.url

        if (isVisible) {
            binding.editText.setText(url)
        }
        performExtractDownloadUrls(true)
    }

    /**
     * Casts the host to MainActivity, so hosting this fragment elsewhere throws
     * ClassCastException. It then fills the list, wires listeners, and shows family apps, the
     * rectangle ad, the badge and possibly the rating prompt.
     */
    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val supportActionBar = (requireActivity() as MainActivity).supportActionBar
        if (supportActionBar != null) {
            supportActionBar.hide()
        }

        val linearLayoutManager = LinearLayoutManager(getActivity()?.getApplicationContext())
        binding.recyclerView.setLayoutManager(linearLayoutManager)

        // Copies the current queue into the shared list before the adapter is built on it.
        items.clear()
        items.addAll(DownloadQueue.downloadQueue)

        adapter = DownloadAdapter(
            getActivity() as AppCompatActivity,
            items,
            DownloadItemActions(this)
        )
        binding.recyclerView.setAdapter(adapter)

        binding.buttonSubmit.setOnClickListener(ExtractClickListener(this))


        // Removing first keeps at most one copy of the watcher on the field if this runs again for
        // the same view.
        try {
            binding.editText.removeTextChangedListener(urlTextWatcher)
        } catch (ex: Exception) {
        }
        binding.editText.addTextChangedListener(urlTextWatcher)


        binding.editText.setOnEditorActionListener(EditorActionListener(this))

        binding.imageView.setOnClickListener(PasteUrlClickListener(this))

        binding.buttonCancel.setOnClickListener(ForwardClickListener(this))

        try {
            showFamilyApps()
        } catch (e: Exception) {
            Timber.error(e)
        }

        // Hides the ad container by config. The load below still runs, each step guarded so that
        // ad failures are only logged.
        if (!AppConfig.showMrecAd) {
            binding.contentLayout.visibility = View.GONE
        }

        try {
            val hostActivity = getActivity()
            if (hostActivity != null) {
                val adManager = AppConfig.adPlatformManager
                if (adManager != null) {
                    adManager.loadMrecAd(hostActivity, binding.contentLayout)
                }
            }
        } catch (e: Exception) {
            Timber.error(e)
        }

        val activity = getActivity() as MainActivity
        // The badge shows how many downloads DownloadQueue counts as active.
        activity.updateDownloadBadge(DownloadQueue.countActive())

        // Request an app rating
        val activity2 = getActivity() as MainActivity
        AppConfig.lastSource == SiteType.TWITTER.getSource()
        // Asked at most once per activity instance, through its rateRequested flag, and only after
        // at least one download.
        if (AppConfig.downloadedCount >= 1) {
            if (!activity2.rateRequested) {
                activity2.rateRequested = true
                try {
                    AppRateDialog.showRateDialog(activity2)
                } catch (throwable: Exception) {
                    Timber.error(throwable)
                }
            }
        }
    }

    /**
     * Forwards download callbacks as events. The subscribers then refresh one row on progress or
     * status, and rebuild the list when a download resumes.
     */
    class BusDownloadListener : DownloadCallback() {
        public override fun onStatusChanged(item: FileEntity, status: DownloadStatus) {
            EventBus.getDefault().post(EventDownloadStatusChanged(item, status))
        }

        public override fun onProgressChanged(item: FileEntity, progressPercents: Int) {
            EventBus.getDefault().post(EventDownloadProgress(item, item.progress))
        }

        public override fun onDownloadResumed(item: FileEntity) {
            EventBus.getDefault().post(EventDownloadStart(item))
        }
    }

    /**
     * A button listener with no action. AlertDialog closes itself when one of its buttons is
     * tapped.
     */
    class NoOpClickListener : DialogInterface.OnClickListener {
        public override fun onClick(di: DialogInterface, i: Int) {
        }
    }

    companion object {
        const val INITIAL_VALUE: Int = 0
    }
}
