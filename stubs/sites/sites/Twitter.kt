// Stands in for Twitter's guest API and the twdown download service, as the app's extractors
// (TwitterMediaFetcher, TwitterDownloader) read them. Media comes from video.twimg.com and
// pbs.twimg.com through SiteStandIn.Media.
//
// Guest API (TwitterMediaFetcher):
//   POST https://api.twitter.com/1.1/guest/activate.json with an `authorization` header
//     "Bearer <token>" (the app sends its configured twitter_bearer_token as the whole value)
//     -> {"guest_token": "<digits made from that header>"}; without such a header: 403.
//   GET https://twitter.com/i/api/2/timeline/conversation/<id>.json with the same Authorization and
//     `x-guest-token` equal to the token given for it -> globalObjects.tweets.<id>; a missing
//     Authorization or a wrong guest token: 403; an id that is not all digits: 404.
//   The tweet's shape comes from the last digit of its id:
//     ...0  a tweet with text only (no extended_entities: the extractor fails)
//     ...1  one photo
//     ...2  two photos
//     ...3  an animated GIF (one mp4 variant without /vid/WxH/ in its URL)
//     other one video: mp4 variants 1280x720 and 640x360 (in /vid/WxH/) plus an m3u8 variant
//   full_text is "Tweet <id> from the stand-in" followed by a second line.
//
// twdown (TwitterDownloader):
//   POST https://twdown.net/download.php, form URL=<tweet URL .../<user>/status/<id>>
//     -> HTML: first <p> "Tweet <id> by @<user>", img.img-thumbnail, and table.table-striped rows:
//        MP4 1280x720, MP4 640x360 and an mp3 row (th "mp3"); a tweet id ending in 0, or a URL
//        without /status/<digits>, gives the page without a table (no video found).
package sites

import com.sun.net.httpserver.HttpExchange
import org.json.JSONArray
import org.json.JSONObject
import java.net.URI

object Twitter : SiteStandIn.Site {

    private const val VIDEO_HOST = "video.twimg.com"
    private const val IMAGE_HOST = "pbs.twimg.com"

    private fun isBearer(authorization: String?) =
        authorization != null && authorization.startsWith("Bearer ") && authorization.length > "Bearer ".length

    /** The guest token the stand-in gives for an authorization header. */
    fun guestToken(authorization: String) = SiteStandIn.digitsOf("guest:$authorization")

    override fun answer(exchange: HttpExchange, host: String, uri: URI): Boolean = when {
        host == "api.twitter.com" && uri.path == "/1.1/guest/activate.json" -> activate(exchange)
        host == "twitter.com" && uri.path.startsWith("/i/api/2/timeline/conversation/") -> conversation(exchange, uri)
        host == "twdown.net" && uri.path == "/download.php" -> twdown(exchange)
        else -> false
    }

    private fun activate(exchange: HttpExchange): Boolean {
        val authorization = exchange.requestHeaders.getFirst("authorization")
        if (exchange.requestMethod != "POST" || authorization == null || !isBearer(authorization)) {
            SiteStandIn.send(exchange, 403, "application/json", """{"errors":[{"code":200,"message":"Forbidden."}]}""")
        } else {
            SiteStandIn.send(exchange, 200, "application/json", JSONObject().put("guest_token", guestToken(authorization)).toString())
        }
        return true
    }

    private fun conversation(exchange: HttpExchange, uri: URI): Boolean {
        val authorization = exchange.requestHeaders.getFirst("Authorization")
        val token = exchange.requestHeaders.getFirst("x-guest-token")
        if (authorization == null || !isBearer(authorization) || token != guestToken(authorization)) {
            SiteStandIn.send(exchange, 403, "application/json", """{"errors":[{"code":239,"message":"Bad guest token."}]}""")
            return true
        }
        val id = uri.path.removePrefix("/i/api/2/timeline/conversation/").removeSuffix(".json")
        if (id.isEmpty() || !id.all { it.isDigit() }) {
            SiteStandIn.send(exchange, 404, "application/json", """{"errors":[{"code":144,"message":"No status found with that ID."}]}""")
            return true
        }
        val tweet = JSONObject()
            .put("id_str", id)
            .put("full_text", "Tweet $id from the stand-in\nsecond line")
        val media = when (id.last()) {
            '0' -> null
            '1' -> JSONArray().put(photo(id, 1))
            '2' -> JSONArray().put(photo(id, 1)).put(photo(id, 2))
            '3' -> JSONArray().put(gif(id))
            else -> JSONArray().put(video(id))
        }
        if (media != null) tweet.put("extended_entities", JSONObject().put("media", media))
        val body = JSONObject().put("globalObjects", JSONObject().put("tweets", JSONObject().put(id, tweet)))
        SiteStandIn.send(exchange, 200, "application/json", body.toString())
        return true
    }

    private fun size(width: Int, height: Int) = JSONObject().put("width", width).put("height", height)

    private fun photo(id: String, n: Int) = JSONObject()
        .put("type", "photo")
        .put("media_url_https", SiteStandIn.Media.url(IMAGE_HOST, "tw/$id-$n.jpg", 40_000 + n * 1000))
        .put("original_info", size(1200, 800 + n))

    private fun gif(id: String) = JSONObject()
        .put("type", "animated_gif")
        .put("media_url_https", SiteStandIn.Media.url(IMAGE_HOST, "tw_video_thumb/$id.jpg", 20_000))
        .put("original_info", size(480, 270))
        .put("video_info", JSONObject()
            .put("variants", JSONArray().put(variant(0, SiteStandIn.Media.url(VIDEO_HOST, "tweet_video/$id.mp4", 60_000)))))

    private fun video(id: String) = JSONObject()
        .put("type", "video")
        .put("media_url_https", SiteStandIn.Media.url(IMAGE_HOST, "ext_tw_video_thumb/$id.jpg", 30_000))
        .put("original_info", size(1280, 720))
        .put("video_info", JSONObject()
            .put("duration_millis", 5000 + (id.last() - '0') * 11_000)
            .put("variants", JSONArray()
                .put(variant(832_000, SiteStandIn.Media.url(VIDEO_HOST, "ext_tw_video/$id/pu/vid/640x360/$id-360.mp4", 150_000)))
                .put(JSONObject().put("content_type", "application/x-mpegURL")
                    .put("url", "https://$VIDEO_HOST/ext_tw_video/$id/pu/pl/$id.m3u8"))
                .put(variant(2_176_000, SiteStandIn.Media.url(VIDEO_HOST, "ext_tw_video/$id/pu/vid/1280x720/$id-720.mp4", 300_000)))))

    private fun variant(bitrate: Int, url: String) =
        JSONObject().put("content_type", "video/mp4").put("bitrate", bitrate).put("url", url)

    private fun twdown(exchange: HttpExchange): Boolean {
        val tweetUrl = if (exchange.requestMethod == "POST") SiteStandIn.form(exchange)["URL"] ?: "" else ""
        val parts = tweetUrl.substringBefore('?').substringAfter("://").trimEnd('/').split('/')
        val id = parts.getOrNull(parts.indexOf("status") + 1)?.takeIf { parts.contains("status") } ?: ""
        val user = parts.getOrNull(1) ?: ""
        val html = StringBuilder("<html><head><title>twdown</title></head><body><div class=\"container\">")
        if (id.isEmpty() || !id.all { it.isDigit() } || id.endsWith("0")) {
            html.append("<p>Sorry, no video found in this tweet.</p>")
        } else {
            html.append("<p>Tweet $id by @$user\nfrom the stand-in</p>")
            html.append("<img class=\"img-thumbnail\" src=\"${SiteStandIn.Media.url(IMAGE_HOST, "ext_tw_video_thumb/$id.jpg", 30_000)}\">")
            html.append("<table class=\"table table-striped\"><thead><tr><th>Type</th><th>Quality</th><th>Link</th></tr></thead><tbody>")
            for ((quality, size) in listOf("1280x720" to 300_000, "640x360" to 150_000)) {
                val link = SiteStandIn.Media.url(VIDEO_HOST, "ext_tw_video/$id/pu/vid/$quality/$id-${quality.substringAfter('x')}.mp4", size)
                html.append("<tr><td>MP4</td><td>$quality</td><td><a href=\"#\" class=\"play\">Play</a> <a download href=\"$link\">Download</a></td></tr>")
            }
            val audio = SiteStandIn.Media.url(VIDEO_HOST, "ext_tw_video/$id/audio/$id.mp3", 50_000)
            html.append("<tr><th>mp3</th><td>Audio</td><td><a href=\"#\">Play</a> <a download href=\"$audio\">Download</a></td></tr>")
            html.append("</tbody></table>")
        }
        html.append("</div></body></html>")
        SiteStandIn.send(exchange, 200, "text/html; charset=utf-8", html.toString())
        return true
    }
}
