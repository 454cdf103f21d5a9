package tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.ui.binding.VideoPlayerBinding
import cn.jzvd.Jzvd
import com.bumptech.glide.Glide

/**
 * Plays a video in the Jzvd player. Extras: "title", "type" ("url" plays the "url" extra, "file"
 * the "file_path" extra) and "image_url" for the poster.
 */
class PlayVideoActivity : AppCompatActivity() {

    lateinit var binding: VideoPlayerBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = VideoPlayerBinding.inflate(layoutInflater)
        setContentView(binding.rootView)
        val title = intent.getStringExtra("title") ?: ""
        val source = if (intent.getStringExtra("type") == "file") {
            intent.getStringExtra("file_path")
        } else {
            intent.getStringExtra("url")
        }
        binding.videoPlayer.setUp(source, title)
        val imageUrl = intent.getStringExtra("image_url")
        if (!imageUrl.isNullOrEmpty()) {
            Glide.with(this).load(imageUrl).into(binding.videoPlayer.posterImageView)
        }
        binding.videoPlayer.startVideo()
    }

    override fun onBackPressed() {
        // Back first leaves the player's full screen.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        Jzvd.releaseAllVideos()
    }
}
