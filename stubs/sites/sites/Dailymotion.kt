// Stands in for Dailymotion's player metadata and HLS manifests as the app's extractor
// (DailymotionResolver) reads them. The manifest is on cdndirector.dmcdn.net, the progressive
// files on proxy-01.dmcdn.net and the posters on s1.dmcdn.net, all through SiteStandIn.Media
// except the manifest. dai.ly/<id> links need nothing here: the extractor rewrites them to
// dailymotion.com/video/<id> and only uses the id.
//
// GET https://www.dailymotion.com/player/metadata/video/<id> -> sets cookie v1st;
//   {id, title "Dailymotion video <id>", duration (s), posters{"120","240","720"},
//   qualities{"auto":[{type, url: the manifest}]}}. An id ending in 0 -> 404 (the extractor fails).
// GET https://cdndirector.dmcdn.net/cdn/manifest/video/<id>.m3u8 -> #EXT-X-STREAM-INF lines with
//   RESOLUTION=WxH,NAME="<h>",PROGRESSIVE-URI="<mp4>" for 240, 380, 480 and 720 (the 720 line
//   twice in a row, as from two CDNs; the extractor keeps one), each followed by its variant
//   playlist URL. HEAD on a progressive URI gives its Content-Length (SiteStandIn.Media).
package sites

import com.sun.net.httpserver.HttpExchange
import org.json.JSONArray
import org.json.JSONObject
import java.net.URI

object Dailymotion : SiteStandIn.Site {

    private const val MANIFESTS = "cdndirector.dmcdn.net"
    private const val FILES = "proxy-01.dmcdn.net"
    private const val POSTERS = "s1.dmcdn.net"

    private val qualities = listOf("240" to "426x240", "380" to "640x360", "480" to "848x480", "720" to "1280x720")

    override fun answer(exchange: HttpExchange, host: String, uri: URI): Boolean = when {
        host == "www.dailymotion.com" && uri.path.startsWith("/player/metadata/video/") ->
            metadata(exchange, uri.path.removePrefix("/player/metadata/video/").trim('/'))
        host == MANIFESTS && uri.path.startsWith("/cdn/manifest/video/") && uri.path.endsWith(".m3u8") ->
            manifest(exchange, uri.path.removePrefix("/cdn/manifest/video/").removeSuffix(".m3u8"))
        else -> false
    }

    private fun metadata(exchange: HttpExchange, id: String): Boolean {
        if (id.isEmpty() || '/' in id) return false
        if (id.endsWith("0")) {
            SiteStandIn.send(exchange, 404, "application/json",
                JSONObject().put("error", JSONObject().put("code", 404).put("title", "Video $id does not exist")).toString())
            return true
        }
        exchange.responseHeaders.add("Set-Cookie", "v1st=${SiteStandIn.digitsOf("dm:$id:${System.nanoTime()}")}; Path=/; Domain=dailymotion.com")
        val posters = JSONObject()
        for ((name, height) in listOf("120" to 120, "240" to 240, "720" to 720)) {
            posters.put(name, SiteStandIn.Media.url(POSTERS, "v/$id/x$height.jpg", 5_000 + height * 40))
        }
        val body = JSONObject()
            .put("id", id)
            .put("title", "Dailymotion video $id")
            .put("duration", 45 + id.length * 13)
            .put("posters", posters)
            .put("qualities", JSONObject().put("auto", JSONArray().put(JSONObject()
                .put("type", "application/x-mpegURL")
                .put("url", "https://$MANIFESTS/cdn/manifest/video/$id.m3u8?sec=${SiteStandIn.digitsOf("dm-sec:$id")}"))))
        SiteStandIn.send(exchange, 200, "application/json", body.toString())
        return true
    }

    private fun manifest(exchange: HttpExchange, id: String): Boolean {
        if (id.isEmpty() || '/' in id || id.endsWith("0")) {
            SiteStandIn.send(exchange, 404, "text/plain", "not found")
            return true
        }
        val lines = StringBuilder("#EXTM3U\n")
        val streams = qualities + qualities.last()
        streams.forEachIndexed { index, (name, resolution) ->
            val height = resolution.substringAfter('x').toInt()
            val file = SiteStandIn.Media.url(FILES, "dm/$id-$name.mp4", 60_000 + height * 300)
            lines.append("#EXT-X-STREAM-INF:CODECS=\"avc1.64001f,mp4a.40.2\",BANDWIDTH=${height * 3000 + index}," +
                "RESOLUTION=$resolution,NAME=\"$name\",PROGRESSIVE-URI=\"$file\",FRAME-RATE=25.000\n")
            lines.append("https://$FILES/sec/$id/$name/${index}/video.m3u8\n")
        }
        SiteStandIn.send(exchange, 200, "application/vnd.apple.mpegurl", lines.toString())
        return true
    }
}
