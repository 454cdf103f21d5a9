/*
 * Lists apps described by JSONObject items, each shown in a row from list_item_family_apps through
 * a hand-built BarrierImageBinding. onBindViewHolder copies the name and description with
 * fallbacks and loads image_url with Glide behind a placeholder. It also sets a
 * JsonItemActionListener on the row root, built from this adapter, the item and its position.
 * onCreateViewHolder throws NullPointerException when a required child view is missing from the
 * layout.
 */
package app.downloads.listeners

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.BarrierImageBinding
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import org.json.JSONObject
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R

class FamilyAppsAdapter(
    val activity: AppCompatActivity,
    val items: List<JSONObject>,
    @JvmField
    val listener: OnItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(app: JSONObject, position: Int)
    }

    inner class FamilyAppViewHolder(val binding: BarrierImageBinding) : BaseViewHolder(binding.root)

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only returns FamilyAppViewHolder.
        val holder = holder as FamilyAppViewHolder
        val app = items[position]
        // optString falls back to "Unknown" for a missing name and to an empty string for a
        // missing description.
        holder.binding.subtitleText.text = app.optString("name", "Unknown")
        holder.binding.textView.text = app.optString("description", "")
        // Unlike the lines above, getString throws JSONException when image_url is absent, and
        // nothing here catches it, so every item needs that key.
        val imageUrl = app.getString("image_url")
        // The placeholder drawable shows while the image loads; the application context ties the
        // request to the app rather than to the activity's lifecycle.
        Glide.with(activity.applicationContext)
            .load(imageUrl)
            .placeholder(R.drawable.ic_thumbnail_placeholder)
            .into(holder.binding.imageView)

        // This is replaced on each bind, so a recycled row reports its current item and position.
        holder.binding.root.setOnClickListener(JsonItemActionListener(this, app, position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val contentView = inflater.inflate(R.layout.list_item_family_apps, parent, false)

        // Each lookup throws NullPointerException naming the resource when that view is missing
        // from the layout.
        val view1 = contentView.findViewById<AppCompatTextView>(R.id.buttonInstall)
            ?: throw NullPointerException(
                "Missing required view with ID: " + contentView.resources.getResourceName(
                    R.id.buttonInstall
                )
            )
        val view2 = contentView.findViewById<Barrier>(R.id.imageBarrier)
            ?: throw NullPointerException(
                "Missing required view with ID: " + contentView.resources.getResourceName(
                    R.id.imageBarrier
                )
            )
        val view3 = contentView.findViewById<AppCompatImageView>(R.id.imageViewIcon)
            ?: throw NullPointerException(
                "Missing required view with ID: " + contentView.resources.getResourceName(
                    R.id.imageViewIcon
                )
            )
        val view4 = contentView.findViewById<AppCompatTextView>(R.id.textViewDescription)
            ?: throw NullPointerException(
                "Missing required view with ID: " + contentView.resources.getResourceName(
                    R.id.textViewDescription
                )
            )
        val view5 = contentView.findViewById<AppCompatTextView>(R.id.textViewName)
            ?: throw NullPointerException(
                "Missing required view with ID: " + contentView.resources.getResourceName(
                    R.id.textViewName
                )
            )
        val rootView = contentView as ConstraintLayout
        // The arguments are positional, so their order must match the BarrierImageBinding
        // constructor.
        val binding = BarrierImageBinding(
            rootView, view1, view2, view3, view4, view5
        )
        return FamilyAppViewHolder(binding)

    }



}
