/*
 * Lists the JSON objects of AppConfig.familyApps in a vertical RecyclerView under a toolbar whose
 * up arrow closes the screen. The adapter gets the list and a launch listener bound to this
 * activity.
 */
package tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import app.config.AppConfig
import app.downloads.listeners.FamilyAppsAdapter
import app.splash.FamilyAppLaunchListener
import app.ui.binding.RecyclerToolbarBinding
import org.json.JSONObject
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R

/**
 * The publisher's other apps from the remote config's "family_apps"; a tap opens the app or its
 * store page.
 */
class FamilyAppsActivity : AppCompatActivity() {

    lateinit var binding: RecyclerToolbarBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = RecyclerToolbarBinding.inflate(layoutInflater)
        setContentView(binding.rootView)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setTitle(R.string.splash_family_apps_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }

        // A null familyApps leaves the list empty. optJSONObject returns null for entries that are
        // not objects, so those entries are skipped and the remaining ones keep their order.
        val items = ArrayList<JSONObject>()
        val familyApps = AppConfig.familyApps
        if (familyApps != null) {
            for (i in 0 until familyApps.length()) {
                familyApps.optJSONObject(i)?.let { items.add(it) }
            }
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter is set after the layout manager, and the items are passed once, so later
        // config changes do not reach this screen.
        binding.recyclerView.adapter = FamilyAppsAdapter(this, items, FamilyAppLaunchListener(this))
    }
}
