/*
 * Feeds a RecyclerView with downloaded file rows mixed with native ad rows. insertNativeAds strips
 * old ad placeholder entries from a list, computes ad slots into nativeAdSlots and inserts fresh
 * placeholder entries at those slots. getItemViewType and onBindViewHolder then read nativeAdSlots
 * to decide which positions are ads, so the slots only match the rows when the edited list is the
 * one held as items. onCreateViewHolder inflates a file row or the ad layout by view type, and
 * binding fills a file row with text, a thumbnail chosen by file type and storage mode, and click
 * listeners built from the item and its position.
 */
package app.downloads.listeners

import ads.platform.AdPlatform
import android.content.ContentUris
import android.net.Uri
import android.os.Build
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.config.AppConfig
import app.database.entity.FileEntity
import app.download.model.DownloadStatus
import app.download.model.FileCategory
import app.download.model.MediaStoreInfo
import app.media.util.MediaStoreUtils
import app.media.util.MediaUtils
import app.ui.binding.ListItemDownloadedBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import java.util.Date
import app.log.Timber
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R

/**
 * RecyclerView Adapter class for the download manager
 *
 * RecyclerView Adapter class to display current and completed downloads
 *
 * @param activity The AppCompatActivity instance where the NativeAd will be inserted
 * @param items Downloaded file items to display
 */
class DownloadListAdapter(
    @JvmField val activity: AppCompatActivity,
    private val items: MutableList<FileEntity>,
    val listener: ItemActionListener
) : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * Slots from the latest insertNativeAds call, each holding an index into the list after ads
     * were inserted and an ad size name. It is empty until that call, and while empty every
     * position is a file row.
     */
    private val nativeAdSlots: MutableList<NativeAdInfo> = mutableListOf()

    // Removes old native ad placeholder items and inserts new ones at the ad slots
    fun insertNativeAds(
        _items: ArrayList<FileEntity>,
        adPosNext: Int
    ) {
        // Cleared before any check, so slots from an earlier call never survive into this one.
        nativeAdSlots.clear()
        // Old placeholders are stripped and new slots computed only when ads are enabled and
        // native ads are shown; otherwise the list is left as passed.
        if (AppConfig.adsEnabled &&
            AppConfig.showNativeAd
        ) {
            val adIndexes = ArrayList<Int>()
            _items.forEachIndexed { index, item ->
                if (item.fileTitle == "__nativead__") {
                    adIndexes.add(index)
                }
            }
            // Indexes are removed from the highest down, so each removal leaves the lower indexes
            // still pointing at markers. With markers at 2 and 6, removing 6 first keeps 2 valid.
            adIndexes.reversed().forEach {
                _items.removeAt(it)
            }

            if (!AppConfig.adsEnabled) return
            // Slots are computed only when the platform manager has an ADMOB platform; otherwise
            // no new ads are added, though the old placeholders are already gone.
            if (AppConfig.adPlatformManager
                    ?.getPlatform(AdPlatform.ADMOB) != null
            ) {
                // Every nativeAdFrequency-th file row (never index 0) gets a small ad. adPosNext
                // gets a medium ad unless it falls on an interval index. nativeAdFrequency must not
                // be zero, or the modulo throws. Adding nativeAdSlots.size counts the ad rows
                // already placed before this one. With interval 5, adPosNext 2 and 12 files, ads
                // go to 2 (medium), 6 and 12.
                for (i in _items.indices) {
                    if ((i > 0) &&
                        (i % AppConfig.nativeAdFrequency == 0)
                    ) {
                        nativeAdSlots.add(
                            NativeAdInfo(
                                i + nativeAdSlots.size,
                                "small"
                            )
                        )
                    } else if (adPosNext == i) {
                        nativeAdSlots.add(
                            NativeAdInfo(
                                i + nativeAdSlots.size,
                                "medium"
                            )
                        )
                    }
                }
            }

            // Slots were added in ascending order and each position already counts earlier ads, so
            // inserting them in turn lands each ad before the intended file. Tracing 12 files with
            // slots 2, 6 and 12: after the ad at 2, file 5 sits at 6 and gets the next ad; after
            // that, file 10 sits at 12. The size check keeps add in range, and an index equal to
            // the size appends.
            nativeAdSlots.forEach {
                if (_items.size >= it.position) {
                    val adItem = FileEntity(
                        -1L,
                        "",
                        "",
                        "",
                        "",
                        0L,
                        0L,
                        FileCategory.VIDEO.fileType.id,
                        "",
                        DownloadStatus.DOWNLOADING
                            .status,
                        Date(),
                        0,
                        "",
                        "",
                        "",
                        ""
                    )
                    // The marker title is what the next insertNativeAds call searches for to
                    // remove this entry.
                    adItem.fileTitle = "__nativead__"
                    _items.add(it.position, adItem)
                }
            }
        }
    }

    /**
     * Counts placeholder entries too, since ad rows live in the same list as files.
     */
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * A position is an ad row whenever any slot holds it, whatever entity sits at that index; the
     * slot list is scanned on every call.
     */
    override fun getItemViewType(position: Int): Int {
        val adPositionList = nativeAdSlots.map {
            it.position
        }
        return if (position in adPositionList) {
            ItemViewType.NATIVE_AD.value
        } else {
            ItemViewType.NORMAL.value
        }
    }

    override fun onBindViewHolder(
        holder: BaseViewHolder,
        position: Int
    ) {
        if (getItemViewType(position) ==
            ItemViewType.NATIVE_AD.value
        ) {
            (holder.itemView as RelativeLayout)
                .removeAllViews()
            // With no matching slot the ad falls back to the small size.
            val adPositionList = nativeAdSlots.firstOrNull {
                it.position == position
            }
            val adViewGroup =
                holder.itemView as ViewGroup
            AppConfig.loadNativeAd(
                activity,
                adViewGroup,
                adPositionList?.adSize ?: "small"
            )
        } else {
            // Every view type other than NATIVE_AD is created as an ItemHolder in
            // onCreateViewHolder, so the cast holds while getItemViewType gives the same answer at
            // create and bind time.
            holder as ItemHolder
            val item = items[position]
            val binding = holder.binding

            // INVISIBLE rather than GONE keeps the icon's space in the layout.
            binding.imageViewShowInfo.visibility =
                View.INVISIBLE

            binding.textViewTitle.text =
                item.fileTitle

            binding.textViewFileSize.text =
                MediaUtils.formatFileSize(
                    item.fileSize
                )

            binding.textViewDuration.text =
                MediaUtils.formatDuration(
                    item.duration
                )
            // Duration shows only for video or audio with a positive duration; an audio file with
            // duration 0 hides it.
            binding.textViewDuration.visibility =
                if (arrayOf(
                        FileCategory.VIDEO.fileType.id,
                        FileCategory.AUDIO.fileType.id
                    ).contains(
                        item.fileType
                    ) &&
                    item.duration > 0
                ) View.VISIBLE
                else View.GONE
            binding.imageViewPlay.visibility =
                if (item.fileType ==
                    FileCategory.VIDEO.fileType.id
                ) View.VISIBLE
                else View.GONE

            // Audio shares the video type icon; every other type gets the image icon.
            val placeHolder = if (item.isVideo ||
                item.isAudio
            ) {
                R.drawable.ic_file_type_video
            } else {
                R.drawable.ic_file_type_image
            }

            Glide.with(
                activity.applicationContext
            ).asBitmap()
                .load(placeHolder)
                .into(binding.imageViewItemTypeIcon)

            // A square size from one dimension resource, truncated to whole pixels; only the
            // loadThumbnail call uses it.
            val thumbnailSize = Size(
                activity.resources
                    .getDimension(
                        R.dimen
                            .thumbnailSize96
                    ).toInt(),
                activity.resources
                    .getDimension(
                        R.dimen
                            .thumbnailSize96
                    ).toInt()
            )
            // Below Android 10 this code loads media from fileName; from Android 10 on it goes
            // through a MediaStore content URI.
            val legacyStorage =
                Build.VERSION.SDK_INT <
                        Build.VERSION_CODES.Q

            var mediaInfo: MediaStoreInfo? = null
            var contentUri: Uri? = null
            // The imageUrl fallback further down runs only while both flags are still true.
            var loadVideoThumbnail = true
            var loadImageThumbnail = true

            // The URI is built only on Q and later, from a positive mediaStoreId and fileId.
            // Otherwise contentUri and mediaInfo stay null.
            if (!legacyStorage &&
                item.mediaStoreId > 0L &&
                item.fileId > 0
            ) {
                contentUri = ContentUris
                    .withAppendedId(
                        MediaStoreUtils
                            .getMediaContentUri(
                                item.fileType
                            ),
                        item.mediaStoreId
                    )
                mediaInfo =
                    MediaStoreUtils.queryMediaInfo(
                        activity.applicationContext,
                        contentUri
                    )
            }

            // Video rows have three outcomes: below Android 10 with no imageUrl, the file is
            // loaded from fileName; from Android 10 on with no imageUrl and MediaStore info found,
            // a system thumbnail is loaded; every other case falls through to imageUrl.
            if (item.isVideo) {
                if (legacyStorage &&
                    item.imageUrl.isNullOrEmpty()
                ) {
                    // If this call throws, loadVideoThumbnail stays true and the imageUrl fallback
                    // runs.
                    try {
                        Glide.with(
                            activity.applicationContext
                        ).asBitmap()
                            .load(item.fileName)
                            .placeholder(
                                R.drawable
                                    .ic_thumbnail_placeholder
                            )
                            .into(
                                binding.imageViewItemImage
                            )
                        loadVideoThumbnail = false
                    } catch (e: Exception) {
                        Timber.error(e)
                    }
                } else if (!legacyStorage &&
                    item.imageUrl.isNullOrEmpty()
                ) {
                    // Without MediaStore info the flag stays true and the row uses imageUrl.
                    if (mediaInfo != null) {
                        try {
                            // loadThumbnail runs right here and its Bitmap is handed to Glide.
                            // checkNotNull holds because mediaInfo is only set in the same block
                            // that sets contentUri.
                            Glide.with(
                                activity.applicationContext
                            ).asBitmap()
                                .load(
                                    activity.contentResolver
                                        .loadThumbnail(
                                            checkNotNull(
                                                contentUri
                                            ),
                                            thumbnailSize,
                                            null
                                        )
                                ).apply(
                                    RequestOptions
                                        .diskCacheStrategyOf(
                                            DiskCacheStrategy.ALL
                                        )
                                ).placeholder(
                                    R.drawable
                                        .ic_thumbnail_placeholder
                                )
                                .into(
                                    binding
                                        .imageViewItemImage
                                )
                            loadVideoThumbnail =
                                false
                        } catch (e: Exception) {
                            Timber.error(e)
                        }
                    }
                }
            } else {
                // A row with no picture of its own shows none, not the one a recycled row had.
                Glide.with(activity.applicationContext).clear(binding.imageViewItemImage)
                // Only image rows get a picture in this branch; other non-video types keep the
                // cleared view.
                if (item.isImage) {
                    // Reused here to choose a branch: true only below Android 10, where the file
                    // is loaded from fileName.
                    loadImageThumbnail = legacyStorage
                    if (loadImageThumbnail) {
                        Glide.with(
                            activity.applicationContext
                        ).asBitmap()
                            .load(item.fileName)
                            .into(
                                binding.imageViewItemImage
                            )
                    } else if (item.mediaStoreId > 0L) {
                        // From Android 10 on, a positive mediaStoreId loads the MediaStore URI;
                        // otherwise the image comes from fileName.
                        Glide.with(
                            activity.applicationContext
                        ).asBitmap()
                            .load(contentUri)
                            .into(
                                binding.imageViewItemImage
                            )
                    } else {
                        Glide.with(
                            activity.applicationContext
                        ).asBitmap()
                            .load(item.fileName)
                            .into(
                                binding.imageViewItemImage
                            )
                    }
                }
                // Non-video rows never reach the imageUrl fallback.
                loadVideoThumbnail = false
            }

            // Reached only by video rows left without a local thumbnail: imageUrl was set, no
            // MediaStore info was found, or a load threw.
            if (loadVideoThumbnail &&
                loadImageThumbnail
            ) {
                Glide.with(
                    activity.applicationContext
                ).asBitmap()
                    .load(item.imageUrl)
                    .placeholder(
                        R.drawable
                            .ic_thumbnail_placeholder
                    )
                    .into(
                        binding.imageViewItemImage
                    )
            }

            // Every bind builds new listeners holding this bind's item and position, so a rebind
            // refreshes what they act on.
            binding.imageViewFileType
                .setOnClickListener(
                    DownloadItemShareListener(
                        this,
                        item,
                        position
                    )
                )
            binding.imageViewShowInfo
                .setOnClickListener(
                    DownloadItemMoveListener(
                        this,
                        item,
                        position
                    )
                )
            binding.imageViewItemImage
                .setOnClickListener(
                    DownloadItemInfoListener(
                        this,
                        item,
                        position
                    )
                )
            // The popup listener receives the holder rather than the adapter.
            binding.imageViewPopupMenu
                .setOnClickListener(
                    DownloadItemPopupMenuListener(
                        holder,
                        item,
                        position
                    )
                )
            binding.root.rootView.setOnClickListener(
                DownloadItemRenameListener(
                    this,
                    item,
                    position
                )
            )
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder {
        // Any view type other than NATIVE_AD gets a file row.
        return if (viewType !=
            ItemViewType.NATIVE_AD.value
        ) {
            val binding =
                ListItemDownloadedBinding.inflate(
                    LayoutInflater.from(
                        parent.context
                    ),
                    parent,
                    false
                )
            ItemHolder(binding)
        } else {
            val view =
                LayoutInflater.from(
                    parent.context
                ).inflate(
                    R.layout.list_item_native_ad,
                    parent,
                    false
                )
            // Ad rows use a plain holder; the root of list_item_native_ad must be a
            // RelativeLayout, since onBindViewHolder casts itemView to one.
            PlaceholderViewHolder(view)
        }
    }

    /**
     * RecyclerView ViewHolder class for the download manager
     */
    inner class ItemHolder(
        val binding: ListItemDownloadedBinding
    ) : BaseViewHolder(binding.root) {
        /**
         * Lets code that holds only the holder reach the owning adapter.
         */
        @JvmField val adapter = this@DownloadListAdapter
    }

    /**
     * Row actions, each given the file entity and the position it had when its row was bound;
     * ItemMenuClickListener forwards popup menu choices to these.
     */
    interface ItemActionListener {
        fun onShare(
            item: FileEntity,
            pos: Int
        )

        fun onMoveToPrivate(
            item: FileEntity,
            pos: Int
        )

        fun onRename(
            item: FileEntity,
            pos: Int
        )

        fun onShowInfo(
            item: FileEntity,
            pos: Int
        )

        fun onDelete(
            item: FileEntity,
            pos: Int
        )

        fun onUnlockFile(
            item: FileEntity,
            pos: Int
        )

        fun onOpenInTwitter(
            item: FileEntity,
            pos: Int
        )

        fun onItemPreview(
            item: FileEntity,
            pos: Int
        )

        fun onCopyText(
            item: FileEntity,
            pos: Int
        )

        fun onDownloadAgain(
            item: FileEntity,
            pos: Int
        )
    }
}
