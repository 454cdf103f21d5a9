// Stands in for Vimeo's player config as the app's extractor (VimeoExtractor) reads it. Files come
// from vod-progressive.akamaized.net and thumbnails from i.vimeocdn.com through SiteStandIn.Media.
//
// GET https://player.vimeo.com/video/<id>/config (the extractor takes <id> from the last path
//   segment of any Vimeo link: vimeo.com/<id>, vimeo.com/channels/x/<id>, ...) -> sets cookie
//   vuid; {"video":{id, title "Vimeo video <id>", duration (s), thumbs{"640","960","1280","base"}},
//   "request":{"files":{"progressive":[360p, 540p, 720p, 1080p: url, quality, width, height]}}}.
//   An id that is not all digits -> 404; an id ending in 0 is a private video -> 403. Both make
//   the extractor fail.
package sites

import com.sun.net.httpserver.HttpExchange
import org.json.JSONArray
import org.json.JSONObject
import java.net.URI

object Vimeo : SiteStandIn.Site {

    private const val FILES = "vod-progressive.akamaized.net"
    private const val THUMBS = "i.vimeocdn.com"

    override fun answer(exchange: HttpExchange, host: String, uri: URI): Boolean {
        if (host != "player.vimeo.com") return false
        val parts = uri.path.trim('/').split('/')
        if (parts.size != 3 || parts[0] != "video" || parts[2] != "config") return false
        val id = parts[1]
        if (id.isEmpty() || !id.all { it.isDigit() }) {
            SiteStandIn.send(exchange, 404, "application/json", """{"message":"Sorry, we couldn't find that page."}""")
            return true
        }
        if (id.endsWith("0")) {
            SiteStandIn.send(exchange, 403, "application/json", """{"message":"Because of its privacy settings, this video cannot be played here."}""")
            return true
        }
        exchange.responseHeaders.add("Set-Cookie", "vuid=${SiteStandIn.digitsOf("vimeo:$id:${System.nanoTime()}")}; Path=/; Domain=vimeo.com")
        val thumbs = JSONObject()
        for (width in listOf(640, 960, 1280)) thumbs.put("$width", SiteStandIn.Media.url(THUMBS, "video/$id-d_$width.jpg", 10_000 + width * 10))
        thumbs.put("base", "https://$THUMBS/video/$id-d")
        val progressive = JSONArray()
        for ((height, width) in listOf(360 to 640, 540 to 960, 720 to 1280, 1080 to 1920)) {
            progressive.put(JSONObject()
                .put("profile", height)
                .put("width", width).put("height", height)
                .put("mime", "video/mp4").put("fps", 25)
                .put("url", SiteStandIn.Media.url(FILES, "vimeo/$id-${height}p.mp4", 100_000 + height * 200))
                .put("quality", "${height}p"))
        }
        val config = JSONObject()
            .put("video", JSONObject().put("id", id.toLong()).put("title", "Vimeo video $id")
                .put("duration", 60 + (id.last() - '0') * 37).put("thumbs", thumbs))
            .put("request", JSONObject().put("files", JSONObject().put("progressive", progressive)))
        SiteStandIn.send(exchange, 200, "application/json", config.toString())
        return true
    }
}
