/*
 * Shows a two-slide help tutorial whose text and images depend on a platform code passed in the
 * launching intent. onCreate reads that code once and compares it against each Platform's source
 * code, and the first match picks which pair of slides is added. Codes that match no branch get
 * the same slides as Twitter. When the user presses done or skip, the activity calls finish, so it
 * stays only as long as the tutorial is on screen.
 */
package tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.appintro

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.github.appintro.AppIntro

import app.download.model.Platform
import app.intro.ui.CustomAppIntroFragment

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R

/**
 * Shows a two-slide help tutorial chosen by the "type" extra, compared against each Platform's
 * source code (getSource().code).
 */
class HelpIntroActivity : AppIntro() {
    /**
     * All slides are added here, before AppIntro shows anything, and AppIntro shows them in the
     * order addSlide is called.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hides the skip control, so the user moves through both slides to reach the done button.
        setSkipButtonEnabled(false)
        // Missing extras fall back to the Twitter tutorial
        val type = intent.extras?.getString("type", Platform.TWITTER.getSource().code)
            ?: Platform.TWITTER.getSource().code
        // Kotlin == on strings compares content, so any code equal to Twitter's source code picks
        // this branch, and later branches are tested only when earlier ones fail.
        if (type == Platform.TWITTER.getSource().code) {
            // In each branch, the first slide explains sharing a post into the app and the second
            // explains choosing a quality.
            addSlide(
                CustomAppIntroFragment.newInstance(
                    getString(R.string.help_tutorial_from_share_title),
                    getString(R.string.help_tutorial_from_share_description), null, false, R.drawable.intro_help_1
                )
            )
            addSlide(
                CustomAppIntroFragment.newInstance(
                    getString(R.string.help_tutorial_select_quality_title),
                    getString(R.string.help_tutorial_select_quality_description),
                    null, false, R.drawable.intro_help_2
                )
            )
        } else if (type == Platform.TIKTOK.getSource().code) {
            // The TikTok slides use TikTok-specific strings but reuse the same two images as the
            // Twitter slides.
            addSlide(
                CustomAppIntroFragment.newInstance(
                    getString(R.string.tiktok_help_tutorial_from_share_title),
                    getString(R.string.tiktok_help_tutorial_from_share_description), null, false, R.drawable.intro_help_1
                )
            )
            addSlide(
                CustomAppIntroFragment.newInstance(
                    getString(R.string.tiktok_help_tutorial_select_quality_title),
                    getString(R.string.tiktok_help_tutorial_select_quality_description),
                    null, false, R.drawable.intro_help_2
                )
            )
        } else if (type == Platform.PINTEREST.getSource().code) {
            // Pinterest slides use their own descriptions and their own pair of images.
            addSlide(
                CustomAppIntroFragment.newInstance(
                    getString(R.string.tiktok_help_tutorial_from_share_title),
                    getString(R.string.pinterest_help_tutorial_from_share_description),
                    null, false, R.drawable.intro_help_pinterest_1
                )
            )
            addSlide(
                CustomAppIntroFragment.newInstance(
                    getString(R.string.tiktok_help_tutorial_select_quality_title),
                    getString(R.string.pinterest_help_tutorial_select_quality_description),
                    null, false, R.drawable.intro_help_pinterest_2
                )
            )
        } else if (type == Platform.INSTAGRAM.getSource().code) {
            // Instagram is the only branch besides Twitter whose titles, descriptions and images
            // all come from strings and drawables named for that platform.
            addSlide(
                CustomAppIntroFragment.newInstance(
                    getString(R.string.instagram_help_tutorial_from_share_title),
                    getString(R.string.instagram_help_tutorial_from_share_description),
                    null, false, R.drawable.intro_help_instagram_1
                )
            )
            addSlide(
                CustomAppIntroFragment.newInstance(
                    getString(R.string.instagram_help_tutorial_select_quality_title),
                    getString(R.string.instagram_help_tutorial_select_quality_description),
                    null, false, R.drawable.intro_help_instagram_2
                )
            )
        } else {
            // Any unrecognized code, such as a platform with no branch above, shows exactly the
            // same two slides as the Twitter branch.
            addSlide(
                CustomAppIntroFragment.newInstance(
                    getString(R.string.help_tutorial_from_share_title),
                    getString(R.string.help_tutorial_from_share_description),
                    null, false, R.drawable.intro_help_1
                )
            )
            addSlide(
                CustomAppIntroFragment.newInstance(
                    getString(R.string.help_tutorial_select_quality_title),
                    getString(R.string.help_tutorial_select_quality_description),
                    null, false, R.drawable.intro_help_2
                )
            )
        }
    }

    /**
     * Runs AppIntro's own done handling first, then finish closes the tutorial and returns to
     * whatever screen launched it.
     */
    override fun onDonePressed(currentFragment: Fragment?) {
        super.onDonePressed(currentFragment)
        finish()
    }

    /**
     * Follows the same path as done, so skipping also closes the tutorial.
     */
    override fun onSkipPressed(currentFragment: Fragment?) {
        super.onSkipPressed(currentFragment)
        finish()
    }
}
