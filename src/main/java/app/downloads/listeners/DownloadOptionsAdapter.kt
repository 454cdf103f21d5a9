/*
 * Shows a list of DownloadOption rows, each inflated from list_item_download_option and wrapped in
 * a CardGridBinding that onCreateViewHolder builds by hand. onBindViewHolder fills in the texts
 * and picks a preview mode from the option's file type and image URL. It then attaches a click
 * listener object to five views, each built from this adapter, the option and its position. Rows
 * whose size is not yet known start bindItemCoroutine on a shared IO-dispatcher scope. That job is
 * kept in loadJob so onDetachedFromRecyclerView can cancel it.
 */
package app.downloads.listeners

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.download.model.DownloadOption
import app.download.model.FileCategory
import app.ui.binding.CardGridBinding
import com.google.android.material.card.MaterialCardView
import androidx.appcompat.app.AppCompatActivity
import app.log.Timber
import com.bumptech.glide.Glide
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R

/**
 * items is a mutable var list that rows read by position at bind time, so a change to it only
 * shows after a matching notify call.
 */
class DownloadOptionsAdapter(
    val activity: AppCompatActivity,
    var items: ArrayList<DownloadOption>,
    val listener: OnOptionActionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each bind that launches a size lookup replaces this, so it refers to the job from the latest
     * such bind.
     */
    var loadJob: Job? = null
    /**
     * Created once per adapter; work launched here runs on the IO thread pool, off the main
     * thread.
     */
    val scope = CoroutineScope(Dispatchers.IO)

    /**
     * The host implements this for row selection and download clicks; the adapter keeps it as
     * listener.
     */
    interface OnOptionActionListener {
        fun onOptionSelected(option: DownloadOption, pos: Int)
        fun onClickDownload(option: DownloadOption, pos: Int)
    }

    inner class DownloadOptionViewHolder(val binding: CardGridBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only returns DownloadOptionViewHolder and no
        // other view type is declared.
        val holder = holder as DownloadOptionViewHolder
        val option = items[position]
        holder.binding.let {
            it.titleText.text = option.label
            it.subtitleText.text = option.fileSizeStr
            // Holders are recycled, so the description starts hidden on every bind and only the
            // resolution checks below show it again.
            it.descriptionText.visibility = View.GONE


            // INVISIBLE rather than GONE keeps the subtitle's space in the layout while the size
            // is unknown, for example with fileSize 0 or -1.
            if (option.fileSize <= 0L) {
                it.subtitleText.visibility = View.INVISIBLE
            } else {
                it.subtitleText.visibility = View.VISIBLE
            }


            // These are plain substring checks on the label. The 1080 check runs second, so a
            // label containing both numbers ends as FULL HD. A label such as 480p leaves the
            // description hidden.
            if (option.label.contains("720")) {
                it.descriptionText.visibility = View.VISIBLE
                it.descriptionText.text = "HD"
            }

            if (option.label.contains("1080")) {
                it.descriptionText.visibility = View.VISIBLE
                it.descriptionText.text = "FULL HD"
            }

            // The three preview views go back to their default state before a mode is chosen, so a
            // recycled row keeps nothing from its previous option.
            it.imageThird.visibility = View.GONE
            it.cardView.visibility = View.VISIBLE
            it.imageSecond.visibility = View.GONE
            // Image files preview their downloadUrl directly. Other types use imageUrl, and when
            // it is null or empty the card is hidden and imageThird is shown instead.
            if (option.fileType.id == FileCategory.IMAGE.fileType.id) {
                // An exception thrown while starting a Glide load is logged, and the row still
                // finishes binding.
                try {
                    Glide.with(activity.applicationContext)
                        .load(option.downloadUrl)
                        .into(it.imageFourth)
                } catch (e: Exception) {
                    Timber.error(e)
                }
            } else if (option.imageUrl == null || option.imageUrl!!.isEmpty()) {
                it.imageThird.visibility = View.VISIBLE
                it.cardView.visibility = View.GONE
            } else {
                try {
                    it.imageSecond.visibility = View.VISIBLE
                    Glide.with(activity.applicationContext)
                        .load(option.imageUrl ?: "")
                        .into(it.imageFourth)
                } catch (e: Exception) {
                    Timber.error(e)
                }
            }

            // This uses the same condition as the subtitle check above; the position captured here
            // is the one at bind time.
            if (option.fileSize <= 0L) {
                loadJob = scope.launch {
                    bindItemCoroutine(this@DownloadOptionsAdapter, option, position)
                }
            }

            // Listeners are replaced on every bind, so a recycled row never acts on an older
            // option or position.
            it.imageFirst.setOnClickListener(ItemActionListener(this, option, position))
            it.root.rootView.setOnClickListener(ItemDeleteListener(this, option, position))
            it.imageThird.setOnClickListener(VideoItemClickListener(option, this, position))
            it.imageSecond.setOnClickListener(VideoItemOpenListener(option, this, position))
            it.imageFourth.setOnClickListener(
                VideoItemPlayOrActionListener(
                    option,
                    this,
                    position
                )
            )
        }
    }

    /**
     * Each required child is looked up by ID, and a missing one throws NullPointerException naming
     * the resource, so a layout change fails at inflation rather than later.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val contentView = inflater.inflate(R.layout.list_item_download_option, parent, false)
        val view1 = contentView.findViewById<MaterialCardView>(R.id.cardViewPreview)
            ?: throw NullPointerException(
                "Missing required view with ID: " + contentView.resources.getResourceName(
                    R.id.cardViewPreview
                )
            )
        val view2 = contentView.findViewById<Barrier>(R.id.imageBarrier)
            ?: throw NullPointerException(
                "Missing required view with ID: " + contentView.resources.getResourceName(
                    R.id.imageBarrier
                )
            )

        val view3 = contentView.findViewById<AppCompatImageView>(R.id.imageViewDownload)
            ?: throw NullPointerException(
                "Missing required view with ID: " + contentView.resources.getResourceName(
                    R.id.imageViewDownload
                )
            )

        val view4 = contentView.findViewById<AppCompatImageView>(R.id.imageViewItemPlayIcon)
            ?: throw NullPointerException(
                "Missing required view with ID: " + contentView.resources.getResourceName(
                    R.id.imageViewItemPlayIcon
                )
            )

        val view5 = contentView.findViewById<AppCompatImageView>(R.id.imageViewPlay)
            ?: throw NullPointerException(
                "Missing required view with ID: " + contentView.resources.getResourceName(
                    R.id.imageViewPlay
                )
            )


        val view6 = contentView.findViewById<AppCompatImageView>(R.id.imageViewPreview)
            ?: throw NullPointerException(
                "Missing required view with ID: " + contentView.resources.getResourceName(
                    R.id.imageViewPreview
                )
            )

        val view7 = contentView.findViewById<AppCompatTextView>(R.id.textViewDownloadOptionLabel)
            ?: throw NullPointerException(
                "Missing required view with ID: " + contentView.resources.getResourceName(
                    R.id.textViewDownloadOptionLabel
                )
            )

        val view8 = contentView.findViewById<AppCompatTextView>(R.id.textViewDownloadOptionSize)
            ?: throw NullPointerException(
                "Missing required view with ID: " + contentView.resources.getResourceName(
                    R.id.textViewDownloadOptionSize
                )
            )
        val view9 = contentView.findViewById<AppCompatTextView>(R.id.textViewHD)
            ?: throw NullPointerException(
                "Missing required view with ID: " + contentView.resources.getResourceName(
                    R.id.textViewHD
                )
            )
        // This throws ClassCastException if the layout's root is not a ConstraintLayout.
        val rootView = contentView as ConstraintLayout
        // The arguments are positional, so their order must match the CardGridBinding
        // constructor's parameter order.
        val binding = CardGridBinding(
            rootView,
            view1,
            view2,
            view3,
            view4,
            view5,
            view6,
            view7,
            view8,
            view9
        )
        return DownloadOptionViewHolder(binding)
    }

    /**
     * Only the job held in loadJob is cancelled; a null value means no size lookup was launched.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        val job = loadJob
        if (job != null) {
            job.cancel()
        }
    }
}
