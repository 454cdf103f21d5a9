/*
 * Shows a list of file records that are downloading or already downloaded. Each row has a name, a
 * duration, sizes, a progress bar tinted by status, a thumbnail and action icons, and some
 * positions are native ad slots instead. getItemViewType checks nativeAds to pick an ad row or a
 * normal row. onCreateViewHolder inflates the matching layout, and onBindViewHolder either refills
 * the ad container or fills a DownloadViewHolder from the FileEntity at that position. The click
 * listeners built in each bind receive the adapter (or holder), the entity and the bound position.
 * DownloadMenuListener reaches the DownloadListener callbacks through the adapter's public
 * listener field.
 */
package app.downloads.listeners

import android.content.ContentUris
import android.content.res.ColorStateList
import android.provider.MediaStore
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.card.MaterialCardView

import app.config.AppConfig
import app.database.entity.FileEntity
import app.download.model.DownloadStatus
import app.download.model.FileCategory
import app.media.util.MediaUtils
import app.ui.binding.ListItemDownloadingBinding
import core.common.util.ArrayUtils

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R

/**
 * items is read by index, so its order decides which entity each row shows. activity supplies the
 * theme attributes, colors and strings used in binding and is handed to the ad loader.
 */
class DownloadAdapter(
    @JvmField
    val activity: AppCompatActivity,
    val items: List<FileEntity>,
    val listener: DownloadListener
) : RecyclerView.Adapter<BaseViewHolder>() {


    /**
     * Positions listed here are drawn as ad rows. Nothing in this class adds to the list, so
     * whoever fills it decides which positions become ads, and both view-type lookup and binding
     * read its current contents.
     */
    val nativeAds = ArrayList<NativeAdInfo>()


    /**
     * The count is items.size and nativeAds adds no rows, so an ad position at or beyond
     * items.size is never requested.
     */
    override fun getItemCount(): Int = items.size

    /**
     * Rebuilds the list of ad positions on every call and tests membership, so the cost grows with
     * nativeAds. With ads at 3 and 8, position 3 gives the ad type and position 4 the normal type.
     */
    override fun getItemViewType(position: Int): Int = if (nativeAds.map {
            it.position
        }.contains(position)) {
        ItemViewType.NATIVE_AD.value
    } else {
        ItemViewType.NORMAL.value
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Ad rows return before the entity code below. The ad layout's itemView is cast to
        // RelativeLayout, so its root must be that type or the cast throws.
        if (getItemViewType(position) == ItemViewType.NATIVE_AD.value) {
            // The ad slot is refilled on every bind
            (holder.itemView as RelativeLayout).removeAllViews()
            // Emptying the container first stops a reused holder from keeping the old ad's views
            // next to the newly loaded one. The ad goes into itemView with the "small" argument
            // passed as given.
            AppConfig.loadNativeAd(
                activity,
                holder.itemView as ViewGroup,
                "small"
            )
            return
        }
        // Every non-ad position was created by onCreateViewHolder as a DownloadViewHolder, so this
        // cast holds as long as both methods agree on the view type.
        holder as DownloadViewHolder
        val binding = holder.binding
        val item = items[position]


        // Title
        binding.titleText.text = item.fileName

        // Detail / Subtitle
        binding.detailText.text = MediaUtils.formatDuration(item.duration)

        // With a known total, shows the formatted downloaded size, a slash, then the formatted
        // total. A fileSize of 0 or less shows only the downloaded size.
        binding.subtitleText.text = item.fileSize.let {
            if (it > 0) {
                "${MediaUtils.formatFileSize(item.downloadedSize)}/${MediaUtils.formatFileSize(it)}"
            } else {
                MediaUtils.formatFileSize(item.downloadedSize)
            }
        }


        // A local copy, so a finished download can show a full bar without changing the entity. It
        // reaches the bar only after the status branches.
        var progress = item.progress

        // A duration of 0 or less hides the duration line.
        binding.detailText.visibility = if (item.duration > 0) View.VISIBLE else View.GONE

        // Each row starts from the defaults (cancel shown; status text, pause and resume hidden)
        // because RecyclerView reuses holders, and a row last bound as failed or paused would
        // otherwise keep its extra views. Each status branch then turns on only what it needs.
        binding.imageFirst.visibility = View.VISIBLE  // Cancel
        binding.statusText.visibility = View.GONE
        binding.imageThird.visibility = View.GONE     // Pause
        binding.imageFifth.visibility = View.GONE     // Resume

        // Reset for the same reuse reason. Only the downloading branch can turn it back on.
        binding.progressBar.isIndeterminate = false
        // A status that matches none of the four branches keeps the default visibilities and the
        // stored progress.
        if (item.downloadStatus == DownloadStatus.DOWNLOADED.status) {
            // A finished item shows a full bar whatever progress the entity recorded, and its
            // subtitle becomes the total size alone.
            progress = 100
            binding.subtitleText.text = item.fileSize.let {
                MediaUtils.formatFileSize(it)
            }
            binding.progressBar.progressTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    activity,
                    R.color.colorSuccess
                )
            )
            binding.statusText.visibility = View.VISIBLE
            binding.statusText.text = activity.applicationContext.getString(R.string.download_successful)
            binding.statusText.setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.colorSuccess
                )
            )
            // A finished download has nothing to cancel, so the cancel icon made visible by the
            // defaults is hidden again.
            binding.imageFirst.visibility = View.GONE
        } else if (item.downloadStatus == DownloadStatus.DOWNLOADING.status) {
            // Resolves the theme attribute with references followed and passes its resourceId to
            // ContextCompat.getColor. The paused and failed branches color their bar the same way.
            binding.progressBar.progressTintList = ColorStateList.valueOf(
                ContextCompat.getColor(activity,
                    TypedValue().let {
                        activity.theme.resolveAttribute(R.attr.colorPrimary, it, true)
                        it.resourceId
                    })
            )
            // Progress below 1 gives an animated bar instead of an empty one. Progress 0 is
            // indeterminate, while 35 is a determinate bar at 35.
            binding.progressBar.isIndeterminate = progress < 1
            binding.imageThird.visibility = View.VISIBLE
        } else if (item.downloadStatus == DownloadStatus.PAUSED.status) {
            binding.progressBar.progressTintList = ColorStateList.valueOf(
                ContextCompat.getColor(activity,
                    TypedValue().let {
                        activity.theme.resolveAttribute(R.attr.colorOnWhite, it, true)
                        it.resourceId
                    })
            )
            // Paused rows offer resume instead of pause, and the cancel icon stays visible from
            // the defaults.
            binding.imageFifth.visibility = View.VISIBLE
        } else if (item.downloadStatus == DownloadStatus.FAILED.status) {
            binding.progressBar.progressTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    activity,
                    TypedValue().let {
                        activity.theme.resolveAttribute(R.attr.colorError, it, true)
                        it.resourceId
                    }
                )
            )
            // Failed rows keep the cancel icon and the stored progress, with both the bar and the
            // status text in the theme's error color.
            binding.statusText.visibility = View.VISIBLE
            binding.statusText.text = activity.applicationContext.getString(R.string.download_failed)
            binding.statusText.setTextColor(
                ContextCompat.getColor(
                    activity,
                    TypedValue().let {
                        activity.theme.resolveAttribute(R.attr.colorError, it, true)
                        it.resourceId
                    }
                )
            )
        }
        // Set after the branches so that a finished download's forced 100 is the value the bar
        // shows.
        binding.progressBar.progress = progress



        // Thumbnail / Image
        when {
            // Videos load a remote thumbnail from imageUrl, with a placeholder while it loads.
            // Glide is bound to the application context, so the request does not follow the
            // activity lifecycle.
            item.isVideo -> {
                Glide.with(
                    activity.applicationContext
                ).load(item.imageUrl)
                    .placeholder(R.drawable.ic_thumbnail_placeholder)
                    .into(binding.imageSecond)

            }

            item.isImage -> {

                // On legacy storage the file path is loaded directly. Otherwise the image is read
                // through a content URI built from mediaStoreId.
                if (MediaUtils.isLegacyStorage()) {
                    Glide.with(
                        activity.applicationContext
                    ).load(item.filePath)
                        .into(binding.imageSecond)
                } else {
                    // The media store collection is the one of the image file type
                    val collection = when (FileCategory.IMAGE.fileType.id) {
                        FileCategory.IMAGE.fileType.id -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        FileCategory.VIDEO.fileType.id -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        FileCategory.GIF.fileType.id -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        else -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    }
                    // Appends mediaStoreId to the collection URI as its last path segment, so id
                    // 42 gives the collection URI followed by /42.
                    val uri = ContentUris.withAppendedId(collection, item.mediaStoreId)

                    Glide.with(
                        activity.applicationContext
                    ).asDrawable().load(uri)
                        .into(binding.imageSecond)
                }


            }
        }

        // Listeners are rebuilt on each bind and capture this bind's entity and position, so they
        // act on the row as it was last bound.
        binding.imageFirst.setOnClickListener(SavedItemDeleteListener(this, item, position))
        binding.imageThird.setOnClickListener(SavedItemShareListener(this, item, position))
        binding.imageFifth.setOnClickListener(SavedItemUnlockListener(this, item, position))
        binding.imageSecond.setOnClickListener(SavedItemOpenListener(this, item, position))
        // This listener takes the holder rather than the adapter. The holder exposes the adapter
        // through its adapter field.
        binding.imageFourth.setOnClickListener(SavedItemPopupMenuListener(holder, item, position))

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder {
        // The view type decides the holder class, and onBindViewHolder relies on that when it
        // casts.
        return if (viewType == ItemViewType.NATIVE_AD.value) {
            val view = ArrayUtils.inflate(parent, R.layout.list_item_native_ad, false)
            PlaceholderViewHolder(view)
        } else {
            // The binding is assembled by hand from views looked up by id rather than built by a
            // generated inflate call.
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_downloading, parent, false)

            // Every view of the layout is required; the first one missing is reported
            fun missingView(id: Int) = NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(id)
            )

            val cardView = view.findViewById<MaterialCardView>(R.id.cardViewItemImage)
                ?: throw missingView(R.id.cardViewItemImage)
            val cancelImage = view.findViewById<AppCompatImageView>(R.id.imageViewCancelDownload)
                ?: throw missingView(R.id.imageViewCancelDownload)
            val itemImage = view.findViewById<AppCompatImageView>(R.id.imageViewItemImage)
                ?: throw missingView(R.id.imageViewItemImage)
            val pauseImage = view.findViewById<AppCompatImageView>(R.id.imageViewPauseDownload)
                ?: throw missingView(R.id.imageViewPauseDownload)
            val popupMenuImage = view.findViewById<AppCompatImageView>(R.id.imageViewPopupMenu)
                ?: throw missingView(R.id.imageViewPopupMenu)
            val resumeImage = view.findViewById<AppCompatImageView>(R.id.imageViewResumeDownload)
                ?: throw missingView(R.id.imageViewResumeDownload)
            val progressBar = view.findViewById<ProgressBar>(R.id.progressBarDownload)
                ?: throw missingView(R.id.progressBarDownload)
            val statusText = view.findViewById<AppCompatTextView>(R.id.textViewDownloadStatus)
                ?: throw missingView(R.id.textViewDownloadStatus)
            val downloadedSizeText = view.findViewById<AppCompatTextView>(R.id.textViewDownloadedSize)
                ?: throw missingView(R.id.textViewDownloadedSize)
            val durationText = view.findViewById<AppCompatTextView>(R.id.textViewDuration)
                ?: throw missingView(R.id.textViewDuration)
            val titleText = view.findViewById<AppCompatTextView>(R.id.textViewTitle)
                ?: throw missingView(R.id.textViewTitle)

            // The root is cast to ConstraintLayout, so list_item_downloading must use one as its
            // root. The arguments follow the order of the binding constructor's parameters.
            val binding = ListItemDownloadingBinding(
                view as ConstraintLayout,
                cardView,
                cancelImage,
                itemImage,
                pauseImage,
                popupMenuImage,
                resumeImage,
                progressBar,
                statusText,
                downloadedSizeText,
                durationText,
                titleText
            )
            DownloadViewHolder(binding)
        }

    }

    /**
     * An inner class, so each holder holds its adapter, and the adapter field exposes that
     * reference as a plain Java field.
     */
    inner class DownloadViewHolder(val binding: ListItemDownloadingBinding) : BaseViewHolder(
        binding.root
    ) {
        @JvmField val adapter = this@DownloadAdapter
    }


    /**
     * Callbacks for row actions. Each receives the entity and the adapter position it had when its
     * row was bound.
     */
    interface DownloadListener {
        fun onShowMenu(item: FileEntity, position: Int)
        fun onRedownload(item: FileEntity, position: Int)
        fun onCopyLink(item: FileEntity, position: Int)
        fun onCopyText(item: FileEntity, position: Int)
        fun onOpenInTwitter(item: FileEntity, position: Int)
        fun onCancel(item: FileEntity, position: Int)
        fun onPause(item: FileEntity, position: Int)
        fun onResume(item: FileEntity, position: Int)
    }


}
