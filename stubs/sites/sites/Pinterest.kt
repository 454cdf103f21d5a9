// Stands in for Pinterest's pin pages and pin.it short links as the app's extractor
// (PinMediaExtractor) reads them. Images come from i.pinimg.com and videos from v.pinimg.com
// through SiteStandIn.Media.
//
// Short links: GET https://pin.it/<code> -> 302 to
//   https://www.pinterest.com/pin/<SiteStandIn.shortCodeId(code)>/sent/?invite_code=<code>
//   (the pin id ends in the code's last character when that is a digit, else in 7).
// Pin pages: GET https://www.pinterest.com/pin/<id>/ (also pinterest.com, and .../sent/) -> HTML
//   holding <script id="initial-state" type="application/json">{resourceResponses:[{response:
//   {data:{...}}}]}</script>. The shape comes from the last character of the pin id:
//     0      a page without the initial-state (the error state: the extractor fails)
//     1      a video pin: videos.video_list V_720P (mp4 720x1280), V_HLSV4 (m3u8, skipped by the
//            extractor), V_EXP4 (mp4 480x854), durations in ms; the og:image is the cover
//     2      a story pin: story_pin_data.pages [video block, image block (with "originals")]
//     3      a carousel: carousel_data.carousel_slots, three image slots
//     5      a video pin as 1 that also holds the carousel of 3
//     other  an image pin: images 236x, 474x, 736x and orig; "title" is empty, so the
//            extractor takes og:title
//   title "Pin <id> <video|story|carousel>", og:title "Pin <id> on the stand-in".
package sites

import com.sun.net.httpserver.HttpExchange
import org.json.JSONArray
import org.json.JSONObject
import java.net.URI

object Pinterest : SiteStandIn.Site {

    private const val IMAGES = "i.pinimg.com"
    private const val VIDEOS = "v.pinimg.com"

    override fun answer(exchange: HttpExchange, host: String, uri: URI): Boolean {
        if (host == "pin.it") {
            val code = uri.path.trim('/')
            if (code.isEmpty() || '/' in code) return false
            SiteStandIn.redirect(exchange, "https://www.pinterest.com/pin/${SiteStandIn.shortCodeId(code)}/sent/?invite_code=$code")
            return true
        }
        if (host != "www.pinterest.com" && host != "pinterest.com") return false
        val parts = uri.path.trim('/').split('/')
        if (parts.size < 2 || parts[0] != "pin") return false
        // A pin path may carry a slug before the id ("some-title--123/").
        val id = parts[1].substringAfterLast("--")
        pin(exchange, id)
        return true
    }

    private fun image(name: String, width: Int, height: Int, size: Int) =
        JSONObject().put("url", SiteStandIn.Media.url(IMAGES, name, size)).put("width", width).put("height", height)

    private fun video(name: String, width: Int, height: Int, size: Int, thumbnail: String, duration: Int) =
        JSONObject().put("url", SiteStandIn.Media.url(VIDEOS, name, size)).put("width", width).put("height", height)
            .put("duration", duration).put("thumbnail", thumbnail)

    private fun imageSet(prefix: String) = JSONObject()
        .put("236x", image("236x/$prefix.jpg", 236, 354, 8_000))
        .put("474x", image("474x/$prefix.jpg", 474, 711, 16_000))
        .put("736x", image("736x/$prefix.jpg", 736, 1104, 32_000))
        .put("orig", image("originals/$prefix.jpg", 1000, 1500, 48_000))

    private fun carousel(id: String) = JSONObject().put("id", "carousel-$id").put("carousel_slots", JSONArray().apply {
        for (n in 1..3) put(JSONObject().put("type", "image").put("images", JSONObject()
            .put("236x", image("236x/carousel-$id-$n.jpg", 236, 236, 6_000 + n))
            .put("736x", image("736x/carousel-$id-$n.jpg", 736, 736, 28_000 + n))))
    })

    private fun pin(exchange: HttpExchange, id: String) {
        val kind = id.lastOrNull()
        if (kind == '0') {
            SiteStandIn.send(exchange, 200, "text/html; charset=utf-8",
                "<html><head><title>Pinterest</title></head><body><div>Sorry, we couldn't find that Pin.</div></body></html>")
            return
        }
        val cover = SiteStandIn.Media.url(IMAGES, "736x/pin-$id.jpg", 32_000)
        val data = JSONObject().put("id", id)
            .put("page_metadata", JSONObject().put("metatags", JSONObject()
                .put("og:image", cover).put("og:title", "Pin $id on the stand-in")))
            .put("images", imageSet("pin-$id"))
        when (kind) {
            '1', '5' -> data.put("title", "Pin $id video")
                .put("videos", JSONObject().put("video_list", JSONObject()
                    .put("V_720P", video("videos/720p/pin-$id.mp4", 720, 1280, 250_000, cover, 15_000))
                    .put("V_HLSV4", video("videos/hls/pin-$id.m3u8", 720, 1280, 2_000, cover, 15_000))
                    .put("V_EXP4", video("videos/expmp4/pin-$id.mp4", 480, 854, 120_000, cover, 15_000))))
                .apply { if (kind == '5') put("carousel_data", carousel(id)) }
            '2' -> data.put("title", "Pin $id story")
                .put("story_pin_data", JSONObject().put("pages", JSONArray()
                    .put(JSONObject().put("blocks", JSONArray().put(JSONObject()
                        .put("type", "story_pin_video_block")
                        .put("video", JSONObject().put("video_list", JSONObject()
                            .put("V_EXP4", video("videos/story/pin-$id-480.mp4", 480, 854, 110_000, cover, 9_000))
                            .put("V_EXP7", video("videos/story/pin-$id-720.mp4", 720, 1280, 220_000, cover, 9_000))
                            .put("V_HLSV3_MOBILE", video("videos/story/pin-$id.m3u8", 1080, 1920, 2_000, cover, 9_000)))))))
                    .put(JSONObject().put("blocks", JSONArray().put(JSONObject()
                        .put("type", "story_pin_image_block")
                        .put("image", JSONObject().put("images", JSONObject()
                            .put("originals", image("originals/story-$id.png", 2000, 3000, 60_000))
                            .put("736x", image("736x/story-$id.jpg", 736, 1104, 30_000))
                            .put("1200x", image("1200x/story-$id.jpg", 1200, 1800, 45_000)))))))))
            '3' -> data.put("title", "Pin $id carousel").put("carousel_data", carousel(id))
            else -> data.put("title", "")
        }
        val state = JSONObject().put("resourceResponses", JSONArray().put(JSONObject()
            .put("name", "PinResource")
            .put("response", JSONObject().put("status", "success").put("data", data))))
        SiteStandIn.send(exchange, 200, "text/html; charset=utf-8",
            "<html><head><title>Pin $id</title></head><body><div id=\"root\"></div>" +
                "<script id=\"initial-state\" type=\"application/json\">$state</script></body></html>")
    }
}
