/*
 * Shows a bottom sheet with the download options for one item, swapping three view groups to match
 * the item's state. Construction inflates the sheet, binds its views and wires the list adapter.
 * Callers then drive it through showItem, showErrorView, showProgress and dismissDialog, all of
 * which rely on that setup having run. The current item is kept in selectedItem, and fileListener
 * forwards download status, progress and resume callbacks as events on the default EventBus.
 */
package app.download.ui

import android.app.Activity
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.Group
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config.AppConfig
import app.database.entity.FileEntity
import app.download.DownloadCallback
import app.download.model.DownloadData
import app.download.model.DownloadStatus
import app.download.model.EventDownloadProgress
import app.download.model.EventDownloadStart
import app.download.model.EventDownloadStatusChanged
import app.download.model.WebSource
import app.downloads.listeners.DownloadOptionsAdapter
import app.ui.binding.NestedScrollBinding
import com.bumptech.glide.Glide
import com.google.android.material.card.MaterialCardView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.greenrobot.eventbus.EventBus
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R

/**
 * activity must be an AppCompatActivity, because setUpViews and showItem cast it; it is public so
 * helpers such as AdCountdownTimer and AdFailureCallback reach it as owner.activity.
 */
class DownloadOptionsDialog(
    @JvmField
    val activity: Activity,
    val fragment: Fragment?,
    var listener: DismissListener
) {
    /**
     * Last item passed to showItem, possibly null.
     */
    var selectedItem: DownloadData? = null

    private lateinit var bottomSheetDialog: BottomSheetDialog
    private lateinit var binding: NestedScrollBinding
    /**
     * Private and assigned only in setUpViews during construction, so it is already set by the
     * time showItem runs.
     */
    private var adapter: DownloadOptionsAdapter? = null
    var adController: WebSource? = null

    private fun setUpViews() {
        // Inflated with no parent, so the root's XML layout params are not applied; the view
        // becomes the sheet's content below.
        val view = activity.layoutInflater.inflate(R.layout.download_options_bottomsheet, null, false)
        // Returns Nothing, so each elvis below fails fast with the resource name and still leaves
        // a non-null view type.
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val barrier = view.findViewById<Barrier>(R.id.barrierItemInfo)
            ?: missingView(R.id.barrierItemInfo)
        val cardView = view.findViewById<MaterialCardView>(R.id.cardViewItemImage)
            ?: missingView(R.id.cardViewItemImage)
        val groupError = view.findViewById<Group>(R.id.groupError)
            ?: missingView(R.id.groupError)
        val groupLoading = view.findViewById<Group>(R.id.groupLoading)
            ?: missingView(R.id.groupLoading)
        val groupSuccess = view.findViewById<Group>(R.id.groupSuccess)
            ?: missingView(R.id.groupSuccess)
        val imageView = view.findViewById<AppCompatImageView>(R.id.imageViewItemImage)
            ?: missingView(R.id.imageViewItemImage)
        val mrecContainer = view.findViewById<RelativeLayout>(R.id.mrecContainer)
            ?: missingView(R.id.mrecContainer)
        val progressBar = view.findViewById<ProgressBar>(R.id.progressBarLoading)
            ?: missingView(R.id.progressBarLoading)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerViewDownloadOptions)
            ?: missingView(R.id.recyclerViewDownloadOptions)
        val textViewDuration = view.findViewById<AppCompatTextView>(R.id.textViewDuration)
            ?: missingView(R.id.textViewDuration)
        val textViewError = view.findViewById<AppCompatTextView>(R.id.textViewError)
            ?: missingView(R.id.textViewError)
        val textViewTitle = view.findViewById<AppCompatTextView>(R.id.textViewTitle)
            ?: missingView(R.id.textViewTitle)
        val borderView = view.findViewById<View>(R.id.viewBorderBottomInfo)
            ?: missingView(R.id.viewBorderBottomInfo)
        // The cast requires the layout's top element to be a NestedScrollView, otherwise
        // construction throws ClassCastException.
        binding = NestedScrollBinding(
            view as NestedScrollView, barrier, cardView, groupError, groupLoading, groupSuccess,
            imageView, mrecContainer, progressBar, recyclerView, textViewDuration, textViewError,
            textViewTitle, borderView
        )
        bottomSheetDialog = BottomSheetDialog(activity)
        bottomSheetDialog.setContentView(binding.scrollView)
        // With collapsing skipped, dragging the sheet down hides it instead of stopping at the
        // peek height.
        bottomSheetDialog.behavior.skipCollapsed = true
        // 3 is the expanded sheet state
        bottomSheetDialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        // Every dismissal, whether by swipe, back press or dismissDialog, goes through a listener
        // that is handed this instance.
        bottomSheetDialog.setOnDismissListener(DialogDismissListener(this))
        val linearLayoutManager = LinearLayoutManager(activity.applicationContext)
        binding.recyclerView.layoutManager = linearLayoutManager
        binding.recyclerView.itemAnimator = DefaultItemAnimator()

        // Requires the activity to be an AppCompatActivity, otherwise this throws ClassCastException. The list
        // starts empty and showItem fills it.
        adapter = DownloadOptionsAdapter(
            activity as AppCompatActivity,
            arrayListOf(),
            DownloadOptionClickListener(this)
        )
        binding.recyclerView.adapter = adapter
    }


    /**
     * Depends on init having run setUpViews; dismissing also fires the listener registered on the
     * sheet.
     */
    fun dismissDialog() {
        bottomSheetDialog.dismiss()
    }

    /**
     * Re-expands and shows the sheet only when it is hidden, so repeated calls just refresh the
     * contents. The content branch needs a non-null item with isSuccess and at least one option; a
     * null item, a failure or an empty option list all fall through to groupFirst.
     */
    fun showItem(item: DownloadData?) {
        selectedItem = item
        if(!bottomSheetDialog.isShowing) {
            bottomSheetDialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            bottomSheetDialog.show()
        }
        val data = selectedItem
        if (data != null && data.isSuccess && data.downloadOptions.size > 0) {
            binding.titleText.text = data.durationStr
            // Shown when either field carries a duration: duration 0 with an empty durationStr
            // hides it, while duration 0 with durationStr 0:15 shows it.
            binding.titleText.visibility =
                if (data.duration > 0 || !data.durationStr.isNullOrEmpty()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            binding.groupThird.visibility = View.VISIBLE
            binding.groupSecond.visibility = View.GONE
            binding.groupFirst.visibility = View.GONE

            // Binding Glide to the application context means the load is not cancelled with the
            // activity's lifecycle; the placeholder shows until the thumbnail arrives.
            Glide.with(activity.applicationContext)
                .load(data.imageUrl)
                .placeholder(R.drawable.ic_thumbnail_placeholder)
                .into(binding.imageView)
            binding.descriptionText.text = data.title
            // Replaces the adapter's list in place, so options from an earlier item are cleared,
            // then redraws every row.
            adapter?.items?.clear()
            adapter?.items?.addAll(data.downloadOptions)
            adapter?.notifyDataSetChanged()
        } else {
            binding.groupThird.visibility = View.GONE
            binding.groupSecond.visibility = View.GONE
            binding.groupFirst.visibility = View.VISIBLE
        }
        // Runs on every call, including the else branch; the small ad goes into contentLayout only
        // while the stored count is positive.
        if (AppConfig.getAdCount(activity as AppCompatActivity) > 0) {
            AppConfig.showAd(activity as AppCompatActivity, binding.contentLayout, "small")
        }
    }

    /**
     * Shows groupSecond alone by hiding the other two groups; unlike showItem, it does not open
     * the sheet.
     */
    fun showErrorView() {
        binding.groupThird.visibility = View.GONE
        binding.groupFirst.visibility = View.GONE
        binding.groupSecond.visibility = View.VISIBLE
    }

    /**
     * Opens the sheet expanded if it is hidden, then applies the same group visibility as
     * showErrorView.
     */
    fun showProgress() {
        if(!bottomSheetDialog.isShowing) {
            bottomSheetDialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            bottomSheetDialog.show()
        }
        showErrorView()
    }

    /**
     * Standalone scope on the IO dispatcher, initialized before the init block because
     * initializers run in textual order; this class itself launches nothing in it.
     */
    val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)

    /**
     * Initializers and init blocks run in textual order: scope exists first, then setUpViews fills
     * the lateinit fields, then fileListener is created.
     */
    init {
        setUpViews()
    }


    /**
     * Turns download callbacks into default EventBus events: status changes carry the status,
     * progress events read the entity's progress field, and resumes are posted as start events.
     */
    val fileListener = object : DownloadCallback() {
        override fun onStatusChanged(fileEntity: FileEntity, status: DownloadStatus) {
            EventBus.getDefault().post(EventDownloadStatusChanged(fileEntity, status))
        }

        override fun onProgressChanged(fileEntity: FileEntity, progress: Int) {
            EventBus.getDefault().post(EventDownloadProgress(fileEntity, fileEntity.progress))
        }

        override fun onDownloadResumed(fileEntity: FileEntity) {
            EventBus.getDefault().post(EventDownloadStart(fileEntity))
        }
    }

}
