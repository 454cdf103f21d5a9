/*
 * Shows one intro slide: a title, a description and an image taken from a URL or a drawable
 * resource, optionally animated as a GIF. newInstance packs these values into the fragment
 * arguments and onCreate unpacks them into fields. onCreateView builds the binding, onViewCreated
 * fills the texts and loads a still bitmap, and onResume loads the GIF into the same image view
 * when enabled.
 */
package app.intro.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.ui.binding.TwoLayoutBinding
import com.bumptech.glide.Glide
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R

class CustomAppIntroFragment : Fragment() {
    private var title: String? = null
    private var description: String? = null
    private var imageUrl: String? = null
    private var gifEnabled: Boolean = true
    private var drawableResId: Int? = null
    private lateinit var binding: TwoLayoutBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            title = it.getString(ARG_PARAM1)
            description = it.getString(ARG_PARAM2)
            imageUrl = it.getString(ARG_PARAM3)
            // The field's true default survives only when there are no arguments at all; with
            // arguments, a missing flag reads as false.
            gifEnabled = it.getBoolean(ARG_PARAM4)
            // 0 marks an absent drawable, since newInstance omits the key for null and getInt then
            // returns the default 0.
            drawableResId = it.getInt(ARG_PARAM5, 0)
            if (drawableResId == 0) {
                drawableResId = null
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Uses the fragment's own layoutInflater with no parent, not the supplied inflater and
        // container, so the root's XML layout params are not applied.
        val view = layoutInflater.inflate(R.layout.fragment_custom_app_intro, null, false)
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // The layout root must be a ConstraintLayout; it is passed as both of the first two
        // binding arguments.
        val rootLayout = view as ConstraintLayout
        val imageGif = view.findViewById<AppCompatImageView>(R.id.imageGif)
            ?: missingView(R.id.imageGif)
        val descriptionView = view.findViewById<AppCompatTextView>(R.id.textViewTutorialDescription)
            ?: missingView(R.id.textViewTutorialDescription)
        val titleView = view.findViewById<AppCompatTextView>(R.id.textViewTutorialTitle)
            ?: missingView(R.id.textViewTutorialTitle)
        binding = TwoLayoutBinding(rootLayout, rootLayout, imageGif, descriptionView, titleView)
        return rootLayout
    }

    /**
     * Runs after onViewCreated and on every return to the fragment, so when enabled, the GIF
     * request replaces the still bitmap in the same image view each time.
     */
    override fun onResume() {
        super.onResume()
        if(gifEnabled){
            val requestBuilder = Glide.with(this)
                .asGif()
                .load(imageUrl)
            if (drawableResId != null) {
                requestBuilder.placeholder(
                    ContextCompat.getDrawable(requireContext(), drawableResId!!)
                )
            }
            requestBuilder.into(binding.imageView)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.innerLayout.background = ContextCompat.getDrawable(requireContext(), R.color.colorPrimary)
        binding.textViewSecondary.text = title
        binding.textView.text = description
        // Falls back to the drawable id when there is no URL: with imageUrl null and drawableResId
        // set, the drawable itself loads, with no placeholder.
        val requestBuilder = Glide.with(this)
            .asBitmap()
            .load(imageUrl ?: drawableResId)
        // The placeholder is used only while a URL loads, so it needs both values.
        if (imageUrl != null && drawableResId != null) {
            requestBuilder.placeholder(
                ContextCompat.getDrawable(requireContext(), drawableResId!!)
            )
        }
        requestBuilder.into(binding.imageView)
    }

    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"
        private const val ARG_PARAM3 = "param3"
        private const val ARG_PARAM4 = "param4"
        private const val ARG_PARAM5 = "param5"

        fun newInstance(
            title: String?,
            description: String?,
            imageUrl: String?,
            gifEnabled: Boolean,
            drawableResId: Int?,
        ): CustomAppIntroFragment =
            CustomAppIntroFragment().apply {
                // Arguments survive fragment recreation, so the values travel through the Bundle
                // rather than through constructor parameters.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, title)
                    putString(ARG_PARAM2, description)
                    putString(ARG_PARAM3, imageUrl)
                    putBoolean(ARG_PARAM4, gifEnabled)
                    if (drawableResId != null) {
                        putInt(ARG_PARAM5, drawableResId)
                    }
                }
            }
    }
}
