// Stands in for TikTok's video pages and short links and for the TikTok download services
// (snaptik, ttdownloader, musicallydown, tikmate), as the app's extractors (TiktokSource,
// MediaInfoResolver, TtDownloaderParser, VideoLinkResolver, TikmateSource, resolveShortUrl) read
// them. Covers come from p16-sign.tiktokcdn.com and files from the services' own hosts through
// SiteStandIn.Media.
//
// A video is named by a TikTok link https://www.tiktok.com/@<user>/video/<digits id> (or
// https://m.tiktok.com/v/<id>.html, user unknown). An id ending in 0 is a video that is gone:
// every page and service below answers "not found" for it; any other id has a video whose
// description is "Video <id> by @<user>".
//
// Short links: GET https://vm.tiktok.com/<code>/ -> 301 to
//   https://www.tiktok.com/@user_<code in lower case>/video/<SiteStandIn.shortCodeId(code)>?_r=1
//   (the id ends in the code's last character when that is a digit, else in 7).
// m.tiktok.com/v/<id>.html -> 301 to https://www.tiktok.com/@user/video/<id>.
// Video page (TiktokSource): GET www.tiktok.com/@<user>/video/<id> -> sets cookie tt_webid; HTML
//   with <script id="__UNIVERSAL_DATA_FOR_REHYDRATION__"> {__DEFAULT_SCOPE__:{"webapp.video-detail":
//   {itemInfo:{itemStruct:{id, desc, author{uniqueId}, video{playAddr, downloadAddr, cover,
//   duration (s), width, height}}}}}}. A gone video: statusCode 10204 and no itemInfo.
//   playAddr/downloadAddr are on v16-webapp-prime.tiktok.com/video/tos/<id>/<play|download>.mp4,
//   which answers 403 unless the request carries the page's tt_webid cookie.
// snaptik: POST https://snaptik.app/action.php, form url=<TikTok link> -> HTML .zhay with the
//   cover (.zhay-left img), the description (.zhay-middle.center p span) and two
//   .zhay-right div.abuttons a.abutton links (HD: a relative /media/... link on snaptik.app; SD:
//   absolute), quality in span span. Gone or not a TikTok link: an error box without .zhay.
// ttdownloader: GET https://ttdownloader.com/ -> sets cookie PHPSESSID and gives form.relative
//   with hidden input token (made from the session). POST /req/ with url, token and the Cookie ->
//   div.result blocks "No watermark" (relative link), "With watermark", "Audio only"; a token
//   that does not fit the cookie -> 403; a gone video -> no result block.
// musicallydown: GET https://musicallydown.com/ -> sets cookie session; one form
//   action="/download" with a text input named link_<digits made from the session> and hidden
//   inputs _token (made from the session) and verify=1. POST /download with those fields and the
//   cookie -> h2.white-text "@<user>", div.video-header style background-image:url(cover) and
//   a.download links "Download MP4 [HD]", "Download MP4", "Download MP3"; wrong or missing fields
//   -> 403; a gone video -> the page without links.
// tikmate: POST https://tikmate.app/api/lookup, form url=<TikTok link> ->
//   {"success":true,id,token,author_id,author_name,cover} ({"success":false,...} when gone);
//   GET https://tikmate.app/download/<token>/<id>.mp4 (?hd=1 for the larger file) -> the file,
//   404 for a token not made for that id.
package sites

import com.sun.net.httpserver.HttpExchange
import org.json.JSONObject
import java.net.URI

object Tiktok : SiteStandIn.Site {

    private const val PLAY_HOST = "v16-webapp-prime.tiktok.com"
    private const val COVERS = "p16-sign.tiktokcdn.com"

    /** The user and video id of a TikTok link (user "" for m.tiktok.com links), or null. */
    fun parse(link: String): Pair<String, String>? {
        Regex("https?://(?:www\\.)?tiktok\\.com/@([^/?]+)/video/([0-9]+)").find(link)?.let {
            return it.groupValues[1] to it.groupValues[2]
        }
        Regex("https?://m\\.tiktok\\.com/v/([0-9]+)").find(link)?.let { return "" to it.groupValues[1] }
        return null
    }

    private fun gone(id: String) = id.endsWith("0")
    private fun description(user: String, id: String) = if (user.isEmpty()) "Video $id" else "Video $id by @$user"
    private fun cover(id: String) = SiteStandIn.Media.url(COVERS, "tos-cover/$id.jpeg", 25_000)
    private fun token(text: String) = SiteStandIn.digitsOf("tt-token:$text")

    override fun answer(exchange: HttpExchange, host: String, uri: URI): Boolean = when (host) {
        "vm.tiktok.com" -> shortLink(exchange, uri)
        "m.tiktok.com" -> parse("https://m.tiktok.com" + uri.path)?.let { (_, id) ->
            SiteStandIn.redirect(exchange, "https://www.tiktok.com/@user/video/$id", 301); true
        } ?: false
        "www.tiktok.com" -> videoPage(exchange, uri)
        PLAY_HOST -> playFile(exchange, uri)
        "snaptik.app" -> uri.path == "/action.php" && snaptik(exchange)
        "ttdownloader.com" -> ttdownloader(exchange, uri)
        "musicallydown.com" -> musicallydown(exchange, uri)
        "tikmate.app" -> tikmate(exchange, uri)
        else -> false
    }

    private fun shortLink(exchange: HttpExchange, uri: URI): Boolean {
        val code = uri.path.trim('/')
        if (code.isEmpty() || '/' in code) return false
        SiteStandIn.redirect(exchange,
            "https://www.tiktok.com/@user_${code.lowercase()}/video/${SiteStandIn.shortCodeId(code)}?_r=1", 301)
        return true
    }

    private fun videoPage(exchange: HttpExchange, uri: URI): Boolean {
        val (user, id) = parse("https://www.tiktok.com" + uri.path) ?: return false
        val session = SiteStandIn.digitsOf("tt-webid:$user:$id:${System.nanoTime()}")
        exchange.responseHeaders.add("Set-Cookie", "tt_webid=$session; Path=/; Domain=tiktok.com; Secure")
        val detail = JSONObject()
        if (gone(id)) {
            detail.put("statusCode", 10204).put("statusMsg", "item doesn't exist")
        } else {
            val play = "https://$PLAY_HOST/video/tos/$id/play.mp4?size=180000"
            val download = "https://$PLAY_HOST/video/tos/$id/download.mp4?size=190000"
            detail.put("statusCode", 0).put("itemInfo", JSONObject().put("itemStruct", JSONObject()
                .put("id", id)
                .put("desc", description(user, id) + "\n#standin")
                .put("author", JSONObject().put("uniqueId", user).put("nickname", "Stand-in $user"))
                .put("video", JSONObject()
                    .put("playAddr", play).put("downloadAddr", download).put("cover", cover(id))
                    .put("duration", 7 + (id.last() - '0') * 9).put("width", 576).put("height", 1024))))
        }
        val state = JSONObject().put("__DEFAULT_SCOPE__", JSONObject().put("webapp.video-detail", detail))
        SiteStandIn.send(exchange, 200, "text/html; charset=utf-8",
            "<html><head><title>TikTok</title></head><body><div id=\"app\"></div>" +
                "<script id=\"__UNIVERSAL_DATA_FOR_REHYDRATION__\" type=\"application/json\">$state</script></body></html>")
        return true
    }

    private fun playFile(exchange: HttpExchange, uri: URI): Boolean {
        val parts = uri.path.trim('/').split('/')
        if (parts.size != 4 || parts[0] != "video" || parts[1] != "tos") return false
        if (SiteStandIn.cookies(exchange)["tt_webid"].isNullOrEmpty()) {
            SiteStandIn.send(exchange, 403, "text/plain", "Access Denied")
            return true
        }
        SiteStandIn.Media.serve(exchange, "tiktok-${parts[2]}-${parts[3]}", SiteStandIn.query(uri)["size"]?.toInt() ?: 100_000)
        return true
    }

    private fun snaptik(exchange: HttpExchange): Boolean {
        val link = if (exchange.requestMethod == "POST") SiteStandIn.form(exchange)["url"] ?: "" else ""
        val video = parse(link)
        if (video == null || gone(video.second)) {
            SiteStandIn.send(exchange, 200, "text/html; charset=utf-8",
                "<div class=\"error-box\"><p>Video not found or private.</p></div>")
            return true
        }
        val (user, id) = video
        val hd = "/media/snaptik/$id-hd.mp4?size=210000"
        val sd = SiteStandIn.Media.url("snaptik.app", "snaptik/$id-sd.mp4", 120_000)
        SiteStandIn.send(exchange, 200, "text/html; charset=utf-8",
            "<div class=\"zhay\">" +
                "<div class=\"zhay-left\"><img src=\"${cover(id)}\" alt=\"cover\"></div>" +
                "<div class=\"zhay-middle center\"><p><span>${description(user, id)}</span></p></div>" +
                "<div class=\"zhay-right\"><div class=\"abuttons\">" +
                "<a class=\"abutton is-success\" href=\"$hd\"><span><span>HD</span></span></a>" +
                "<a class=\"abutton is-success\" href=\"$sd\"><span><span>SD</span></span></a>" +
                "</div></div></div>")
        return true
    }

    private fun ttdownloader(exchange: HttpExchange, uri: URI): Boolean {
        when (uri.path) {
            "/", "" -> {
                val session = SiteStandIn.digitsOf("ttd:${System.nanoTime()}")
                exchange.responseHeaders.add("Set-Cookie", "PHPSESSID=$session; path=/")
                SiteStandIn.send(exchange, 200, "text/html; charset=utf-8",
                    "<html><body><form class=\"relative\" method=\"post\" action=\"/req/\">" +
                        "<input type=\"text\" name=\"url\" placeholder=\"Paste a link\">" +
                        "<input type=\"hidden\" name=\"token\" value=\"${token(session)}\">" +
                        "<button type=\"submit\">Download</button></form></body></html>")
            }
            "/req/" -> {
                val fields = if (exchange.requestMethod == "POST") SiteStandIn.form(exchange) else emptyMap()
                val session = SiteStandIn.cookies(exchange)["PHPSESSID"]
                if (session.isNullOrEmpty() || fields["token"] != token(session)) {
                    SiteStandIn.send(exchange, 403, "text/html", "<div class=\"error\">Session expired, reload the page.</div>")
                    return true
                }
                val video = parse(fields["url"] ?: "")
                if (video == null || gone(video.second)) {
                    SiteStandIn.send(exchange, 200, "text/html; charset=utf-8", "<div class=\"error\">Video not found.</div>")
                    return true
                }
                val id = video.second
                val block = { label: String, href: String ->
                    "<div class=\"result\"><div class=\"img\"><img src=\"${cover(id)}\"></div>" +
                        "<div class=\"download\"><div class=\"size\">$label</div>" +
                        "<a class=\"download-link\" href=\"$href\" target=\"_blank\">Download</a></div></div>"
                }
                SiteStandIn.send(exchange, 200, "text/html; charset=utf-8",
                    "<div class=\"results\">" +
                        block("No Watermark", "/media/ttd/$id-nowm.mp4?size=200000") +
                        block("With Watermark", SiteStandIn.Media.url("ttdownloader.com", "ttd/$id-wm.mp4", 210_000)) +
                        block("Audio Only", SiteStandIn.Media.url("ttdownloader.com", "ttd/$id.mp3", 40_000)) +
                        "</div>")
            }
            else -> return false
        }
        return true
    }

    private fun musicallydown(exchange: HttpExchange, uri: URI): Boolean {
        when (uri.path) {
            "/", "" -> {
                val session = SiteStandIn.digitsOf("md:${System.nanoTime()}")
                exchange.responseHeaders.add("Set-Cookie", "session_data=$session; path=/; HttpOnly")
                SiteStandIn.send(exchange, 200, "text/html; charset=utf-8",
                    "<html><body><form id=\"submit-form\" action=\"/download\" method=\"post\">" +
                        "<input type=\"text\" name=\"link_${token("name:$session")}\" placeholder=\"Paste a link\">" +
                        "<input type=\"hidden\" name=\"_token\" value=\"${token(session)}\">" +
                        "<input type=\"hidden\" name=\"verify\" value=\"1\">" +
                        "<button type=\"submit\">Download</button></form></body></html>")
            }
            "/download" -> {
                val fields = if (exchange.requestMethod == "POST") SiteStandIn.form(exchange) else emptyMap()
                val session = SiteStandIn.cookies(exchange)["session_data"]
                if (session.isNullOrEmpty() || fields["_token"] != token(session) || fields["verify"] != "1") {
                    SiteStandIn.send(exchange, 403, "text/html", "<p>Session expired.</p>")
                    return true
                }
                val video = parse(fields["link_${token("name:$session")}"] ?: "")
                if (video == null || gone(video.second)) {
                    SiteStandIn.send(exchange, 200, "text/html; charset=utf-8",
                        "<html><body><div class=\"error\">Video not found.</div></body></html>")
                    return true
                }
                val (user, id) = video
                val link = { name: String, size: Int -> SiteStandIn.Media.url("musicallydown.com", "md/$name", size) }
                SiteStandIn.send(exchange, 200, "text/html; charset=utf-8",
                    "<html><body><div class=\"video-header\" style=\"background-image: url(${cover(id)});\"></div>" +
                        "<h2 class=\"white-text\">@$user</h2>" +
                        "<a class=\"btn download\" href=\"${link("$id-hd.mp4", 220_000)}\">Download MP4 [HD]</a>" +
                        "<a class=\"btn download\" href=\"${link("$id.mp4", 160_000)}\">Download MP4</a>" +
                        "<a class=\"btn download\" href=\"${link("$id.mp3", 40_000)}\">Download MP3</a>" +
                        "</body></html>")
            }
            else -> return false
        }
        return true
    }

    private fun tikmate(exchange: HttpExchange, uri: URI): Boolean {
        if (uri.path == "/api/lookup") {
            val video = parse(if (exchange.requestMethod == "POST") SiteStandIn.form(exchange)["url"] ?: "" else "")
            val body = if (video == null || gone(video.second)) {
                JSONObject().put("success", false).put("message", "Video not found")
            } else {
                val (user, id) = video
                JSONObject().put("success", true).put("id", id).put("token", token("tikmate:$id"))
                    .put("author_id", user).put("author_name", description(user, id)).put("cover", cover(id))
            }
            SiteStandIn.send(exchange, 200, "application/json", body.toString())
            return true
        }
        val parts = uri.path.trim('/').split('/')
        if (parts.size != 3 || parts[0] != "download" || !parts[2].endsWith(".mp4")) return false
        val id = parts[2].removeSuffix(".mp4")
        if (parts[1] != token("tikmate:$id")) {
            SiteStandIn.send(exchange, 404, "text/plain", "File not found")
            return true
        }
        val hd = SiteStandIn.query(uri)["hd"] == "1"
        SiteStandIn.Media.serve(exchange, "tikmate-$id${if (hd) "-hd" else ""}.mp4", if (hd) 230_000 else 150_000)
        return true
    }
}
