/*
 * Hosts the private folder's file list under a toolbar whose up arrow finishes the activity;
 * PrivateFolderLoginActivity opens it after the right PIN and then finishes itself, so leaving
 * this screen skips the PIN page.
 */
package tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.splash.AdFreeStateFactory
import app.ui.binding.RelativeToolbarBinding
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R

/**
 * The files of the private folder, opened after the PIN: the downloaded list in private mode.
 */
class PrivateFolderDownloadedFilesActivity : AppCompatActivity() {

    lateinit var binding: RelativeToolbarBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = RelativeToolbarBinding.inflate(layoutInflater)
        setContentView(binding.rootView)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setTitle(R.string.splash_private_files_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores it and a second replace would stack a new instance over it.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(binding.frameContainer.id, AdFreeStateFactory() as Fragment)
                .commit()
        }
    }
}
