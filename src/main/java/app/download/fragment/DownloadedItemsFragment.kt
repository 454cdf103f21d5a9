/*
 * Shows downloaded files from the database in a swipe-to-refresh list, either the private set or
 * the normal set depending on privateMode. Each load queries on the IO dispatcher and then, on the
 * main thread, replaces items, which is the same list instance the adapter was built on. EventBus
 * events received between onAttach and onDetach can trigger reloads or a delayed ad, and swipe
 * refresh goes through RefreshListener. database and fileDao are set in onCreate, before
 * onViewCreated starts the first load. In normal mode the fragment also zeroes the queue's
 * completed count and refreshes the activity's badge.
 */
package app.download.fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.config.AppConfig
import app.billing.BillingManager
import app.ui.binding.SwipeRecyclerBinding
import app.database.dao.FileDao
import app.database.entity.FileEntity
import app.download.DownloadQueue
import app.download.model.DownloadStatus
import app.download.model.EventDownloadStatusChanged
import app.model.EventPremiumBought
import app.download.model.EventRefreshDownloadedList
import app.downloads.listeners.DownloadListAdapter
import app.log.Timber
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.data.AppDatabase
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.MainActivity

@Suppress("NotifyDataSetChanged")
class DownloadedItemsFragment(var privateMode: Boolean) : Fragment() {

    /**
     * Built by hand in onCreateView; updateEmptyState and RefreshListener both read it, so they
     * need the view to exist.
     */
    lateinit var binding: SwipeRecyclerBinding
    lateinit var database: AppDatabase
    lateinit var fileDao: FileDao
    /**
     * Scope on which loadFiles runs each database query.
     */
    @JvmField
    val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)
    /**
     * The adapter keeps this same instance, so clearing and refilling it changes what the list
     * shows.
     */
    val items: ArrayList<FileEntity> = ArrayList()
    @JvmField
    var adapter: DownloadListAdapter? = null
    /**
     * Stays -1 until onCreate copies AppConfig.firstNativeAdIndex into it; every load then passes
     * it to insertNativeAds.
     */
    var sortOrder: Int = -1

    /**
     * The system recreates fragments through this no-argument constructor, so a restored instance
     * reads privateMode back from its arguments in onCreate.
     */
    constructor() : this(false)

    init {
        // Kept in the arguments, which the system hands back to the restored instance.
        arguments = Bundle().apply { putBoolean(ARG_PRIVATE_MODE, privateMode) }
    }

    fun loadFiles(notifyAdapter: Boolean): Unit {
        // Query the database off the main thread, then update the list on the main thread
        scope.launch {
            // The mode is passed as a flag, 1 for private and 0 for normal; a null result leaves
            // the list empty.
            val files: List<FileEntity>? = fileDao.getFiles(DownloadStatus.DOWNLOADED.status, if (privateMode) 1 else 0)
            withContext(Dispatchers.Main) {
                // The list that the adapter shows is changed on the main thread only, each load
                // replacing it whole.
                items.clear()
                files?.let { items.addAll(it) }
                updateEmptyState()
                adapter?.apply {
                    insertNativeAds(items, sortOrder)
                    // With notifyAdapter false the list is refilled but no redraw is requested
                    // here; every caller shown passes true.
                    if (notifyAdapter) notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Uses binding, so it works only once onCreateView has run.
     */
    fun updateEmptyState(): Unit {
        if (items.size == 0) {
            binding.emptyText.visibility = View.VISIBLE
        } else {
            binding.emptyText.visibility = View.GONE
        }
    }

    override fun onAttach(context: Context): Unit {
        super.onAttach(context)
        // Paired with the unregister in onDetach, so the subscription lasts from attach to detach.
        EventBus.getDefault().register(this)
    }

    override fun onCreate(savedInstanceState: Bundle?): Unit {
        super.onCreate(savedInstanceState)
        // The stored argument wins over the constructor value. For example, a private fragment
        // recreated through the no-argument constructor starts with false, and this line sets it
        // back to true.
        privateMode = requireArguments().getBoolean(ARG_PRIVATE_MODE, privateMode)
        setHasOptionsMenu(true)
        sortOrder = AppConfig.firstNativeAdIndex
        database = AppDatabase.getInstance(activity?.applicationContext)
        fileDao = database.fileDao()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The root is cast to ConstraintLayout below, so the layout's top-level view must be one.
        val rootView: View = layoutInflater.inflate(R.layout.fragment_downloaded_items, null, false)
        var missingId: String? = null
        // bindId always holds the ID of the lookup in progress, so if a lookup fails, the
        // exception names that view. For example, if the recycler view is found but the swipe
        // layout is missing, bindId is still swipeRefreshLayoutDownloadedItems.
        var bindId: Int = R.id.recyclerViewItems
        val recyclerView: RecyclerView? = rootView.findViewById(R.id.recyclerViewItems)
        if (recyclerView != null) {
            bindId = R.id.swipeRefreshLayoutDownloadedItems
            val swipeRefresh: SwipeRefreshLayout? = rootView.findViewById(R.id.swipeRefreshLayoutDownloadedItems)
            if (swipeRefresh != null) {
                bindId = R.id.textViewEmpty
                val emptyText: AppCompatTextView? = rootView.findViewById(R.id.textViewEmpty)
                if (emptyText != null) {
                    binding = SwipeRecyclerBinding(rootView as ConstraintLayout, recyclerView, swipeRefresh, emptyText)
                    return binding.root
                }
            }
        }
        missingId = rootView.resources.getResourceName(bindId)
        throw NullPointerException("Missing required view with ID: ".plus(missingId))
    }

    override fun onDetach(): Unit {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadStatusChanged(event: EventDownloadStatusChanged): Unit {
        // An ad is considered only when a download finishes while this fragment is on screen.
        if (event.downloadStatusEnum == DownloadStatus.DOWNLOADED && isVisible) {
            val showAdHandler: Handler = Handler(Looper.getMainLooper())
            // ShowAdRunnable runs on the main looper 1000 ms later.
            showAdHandler.postDelayed(ShowAdRunnable(this), 1000L)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventEventPremiumBought(event: EventPremiumBought): Unit {
        try {
            if (isVisible) {
                // Only the normal list is reloaded after a premium purchase.
                if (!privateMode && BillingManager.isPremium()) {
                    loadFiles(true)
                }
            }
        } catch (e: Exception) {
            // Failures go to Timber.error and do not propagate out of the EventBus call.
            Timber.error(e)
        }
    }

    override fun onPause(): Unit {
        super.onPause()
        if (!privateMode) {
            // The cast below requires the host activity to be MainActivity, or it throws.
            DownloadQueue.completedCount = 0
            (activity as MainActivity).updateDownloadBadge()
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Unit {
        // In private mode the item's visibility is left unchanged.
        if (!privateMode) menu.findItem(R.id.navigation_private_folder).isVisible = true
        super.onPrepareOptionsMenu(menu)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshList(event: EventRefreshDownloadedList): Unit {
        val mode: Int = event.isPrivate
        when (mode) {
            // isPrivate 1 targets the private list and 0 targets the normal one; any other value
            // is ignored.
            1 -> if (privateMode) loadFiles(true)
            0 -> if (!privateMode) loadFiles(true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?): Unit {
        super.onViewCreated(view, savedInstanceState)
        if (!privateMode) {
            (requireActivity() as MainActivity).supportActionBar?.show()
        }
        // Reading a lateinit field that was never set throws; here that exception is logged rather
        // than rethrown.
        try {
            database
            fileDao
        } catch (e: Exception) {
            Timber.error(e)
        }
        val layoutManager: LinearLayoutManager = LinearLayoutManager(activity?.applicationContext)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.addItemDecoration(SpacingItemDecoration(resources.getDimensionPixelSize(R.dimen.space4)))
        // A recreated view starts empty until the first load below delivers results.
        items.clear()
        adapter = DownloadListAdapter(getActivity() as AppCompatActivity, items, DownloadedItemsActions(this))
        binding.recyclerView.adapter = adapter
        loadFiles(true)
        binding.swipeRefresh.setOnRefreshListener(RefreshListener(this))
        // The count is reset in both modes, but only normal mode updates the badge.
        DownloadQueue.completedCount = 0
        if (!privateMode) {
            (activity as MainActivity).updateDownloadBadge()
        }
        AppConfig.onFragmentShown(requireActivity() as AppCompatActivity, true)
    }

    companion object {
        private const val ARG_PRIVATE_MODE = "privateMode"
    }
}
