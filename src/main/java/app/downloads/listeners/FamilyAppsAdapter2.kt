/*
 * Shows a horizontal row of related apps, each described by a JSON object that supplies a short
 * name and an icon URL. onCreateViewHolder builds the binding by hand from views found by id, and
 * onBindViewHolder fills it from the object at that position. A tap on a row goes to a
 * JsonItemClickListener built with the adapter, that object and its position.
 */
package app.downloads.listeners

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import app.ui.binding.ListItemFamilyAppsHorizontalBinding

import org.json.JSONObject

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R

/**
 * apps is read by index and never changed here. listener is a plain Java field so that click
 * handlers built with the adapter can reach it.
 */
class FamilyAppsAdapter2(
    val activity: AppCompatActivity,
    val apps: List<JSONObject>,
    @JvmField
    val listener: OnAppClickListener
) : RecyclerView.Adapter<BaseViewHolder>() {


    override fun getItemCount(): Int = apps.size

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder as FamilyAppViewHolder
        val app = apps[position]

        // getString throws JSONException when a key is missing, so every entry must carry both
        // short_name and image_url.
        holder.binding.textView.text = app.getString("short_name")
        // The icon is decoded as a bitmap and scaled with optionalFitCenter, with the placeholder
        // shown until loading finishes. The request is bound to the application context rather
        // than the activity.
        Glide.with(activity.applicationContext)
            .asBitmap()
            .load(app.getString("image_url"))
            .placeholder(R.drawable.ic_thumbnail_placeholder)
            .optionalFitCenter()
            .into(holder.binding.imageView)
        // Rebuilt on each bind, so the listener carries the object and position of this bind.
        holder.binding.root.setOnClickListener(JsonItemClickListener(this, app, position))
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_family_apps_horizontal, parent, false)

        // Every view of the layout is required; the first one missing is reported
        fun missingView(id: Int) = NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(id)
        )

        val imageView = view.findViewById<AppCompatImageView>(R.id.imageViewIcon)
            ?: throw missingView(R.id.imageViewIcon)
        val textView = view.findViewById<AppCompatTextView>(R.id.textViewName)
            ?: throw missingView(R.id.textViewName)

        // The root is cast to ConstraintLayout, so the horizontal item layout must use one as its
        // root.
        val binding = ListItemFamilyAppsHorizontalBinding(
            view as ConstraintLayout,
            imageView,
            textView
        )
        return FamilyAppViewHolder(binding)
    }

    /**
     * An inner class tying each holder to this adapter. binding keeps the icon and name views
     * found at creation.
     */
    inner class FamilyAppViewHolder(val binding: ListItemFamilyAppsHorizontalBinding) :
        BaseViewHolder(binding.root)


    /**
     * Receives the tapped app's JSON object and its position.
     */
    interface OnAppClickListener {
        fun onAppClick(app: JSONObject, position: Int)
    }


}
