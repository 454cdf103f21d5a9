// Stands in for Instagram's pages and APIs as the app's extractor (InstagramExtractor) and its
// login helper (InstagramAccountLoader) read them. Media comes from scontent.cdninstagram.com
// through SiteStandIn.Media. Host www.instagram.com (or instagram.com) unless said otherwise.
//
// A logged-in session is a Cookie header holding a non-empty `sessionid`.
//
// Posts: GET /p/<shortcode>/?__a=1 (also /reel/, /tv/) -> {"graphql":{"shortcode_media":{...}}}.
//   The shape comes from the shortcode (or the path word):
//     login...   302 to /accounts/login/?next=... (a login is needed, whatever the cookie)
//     private... without a session: 302 to /accounts/login/; with one: an image post
//     car...     a carousel (GraphSidecar): image, video, image
//     vid..., or a /reel/ or /tv/ path: one video (with display_resources for the cover)
//     nocap...   an image post without a caption (the title falls back to the owner's name)
//     other      one image
//   Post id: digits made from the shortcode; owner: "owner_<shortcode in lower case>" with the
//   id userId(that name); caption "Post <shortcode> caption".
// User ids: userId(name) is "1" followed by each character's code in three digits, so the reels
//   API knows the name behind an id.
// /accounts/login/ -> 200, a login page.
//
// Stories: /stories/<user>/<pk>/
//   GET /<user>/ -> profile HTML with `window._sharedData = {...}</script>` holding
//     entry_data.ProfilePage[0].graphql.user{id: userId(user), username}; a user name starting
//     with "missing" -> 404 (the extractor then asks for a login).
//   GET https://i.instagram.com/api/v1/feed/reels_media/?reel_ids=<userId> -> without a session:
//     302 to /accounts/login/ (the extractor asks for a login); with one: reels_media[0] of the
//     user's story (an id userId did not make: an empty reels_media), three items with pk storyPk(user, n): n=1 an image, n=2 a video (its image
//     is the cover), n=3 an image. A test asks for /stories/<user>/<storyPk(user, n)>/.
// Highlights: /stories/highlights/<hid>/ (or a /s/<code> share link: 302 to
//   /stories/highlights/<highlightId(code)>/; its ?story_media_id=<item id> picks one item)
//   GET /stories/highlights/<hid>/?__a=1 -> {"user":{"id","username"}}, owner "user<hid>".
//   GET i.instagram.com reels_media/?reel_ids=highlight:<hid> -> (session needed, as above)
//     reels_media[0]{title "Highlight <hid>", user, items: the owner's three story items, whose
//     ids are "<pk>_<userId>"}.
// Login helper: GET https://i.instagram.com/api/v1/users/<id>/info with Cookie ds_user_id=<id>
//   and a sessionid -> {"user":{username "user<id>", pk, profile_pic_url, ...}}; otherwise 403.
package sites

import com.sun.net.httpserver.HttpExchange
import org.json.JSONArray
import org.json.JSONObject
import java.net.URI
import java.net.URLEncoder

object Instagram : SiteStandIn.Site {

    private const val CDN = "scontent.cdninstagram.com"
    private const val WWW = "https://www.instagram.com"

    /** The user id the stand-in gives a user name: "1" and each character's code in three digits. */
    fun userId(userName: String) = "1" + userName.map { it.code.toString().padStart(3, '0') }.joinToString("")

    /** The user name of a user id made by userId, or null for another id. */
    fun userName(userId: String): String? {
        val codes = userId.removePrefix("1")
        if (!userId.startsWith("1") || codes.isEmpty() || codes.length % 3 != 0 || !codes.all { it.isDigit() }) return null
        return codes.chunked(3).map { it.toInt().toChar() }.joinToString("")
    }

    /** The pk of the n-th item (1..3) of a user's story. */
    fun storyPk(userName: String, n: Int) = "${userId(userName)}00$n"

    /** The highlight id a /s/<code> share link leads to. */
    fun highlightId(code: String) = SiteStandIn.digitsOf("ig-highlight:$code")

    override fun answer(exchange: HttpExchange, host: String, uri: URI): Boolean {
        val path = uri.path
        if (host == "i.instagram.com") return when {
            path == "/api/v1/feed/reels_media/" -> reels(exchange, uri)
            path.startsWith("/api/v1/users/") && path.endsWith("/info") -> userInfo(exchange, path)
            else -> false
        }
        if (host != "www.instagram.com" && host != "instagram.com") return false
        val parts = path.trim('/').split('/').filter { it.isNotEmpty() }
        return when {
            path.startsWith("/accounts/login") -> {
                SiteStandIn.send(exchange, 200, "text/html; charset=utf-8",
                    "<html><head><title>Login</title></head><body><form method=\"post\" action=\"/accounts/login/\">" +
                        "<input name=\"username\"><input name=\"password\" type=\"password\"><button>Log in</button></form></body></html>")
                true
            }
            parts.size >= 2 && parts[0] in listOf("p", "reel", "tv") -> post(exchange, parts[0], parts[1], uri)
            parts.size >= 2 && parts[0] == "s" -> {
                SiteStandIn.redirect(exchange, "$WWW/stories/highlights/${highlightId(parts[1])}/")
                true
            }
            parts.size >= 3 && parts[0] == "stories" && parts[1] == "highlights" -> {
                val hid = parts[2]
                val user = "user$hid"
                SiteStandIn.send(exchange, 200, "application/json",
                    JSONObject().put("user", JSONObject().put("id", userId(user)).put("username", user)).toString())
                true
            }
            parts.size == 1 && parts[0] != "stories" -> profile(exchange, parts[0])
            else -> false
        }
    }

    private fun hasSession(exchange: HttpExchange) = !SiteStandIn.cookies(exchange)["sessionid"].isNullOrEmpty()

    private fun toLogin(exchange: HttpExchange, uri: URI) =
        SiteStandIn.redirect(exchange, "$WWW/accounts/login/?next=" + URLEncoder.encode(uri.path, "UTF-8"))

    private fun post(exchange: HttpExchange, kind: String, code: String, uri: URI): Boolean {
        if (code.startsWith("login") || (code.startsWith("private") && !hasSession(exchange))) {
            toLogin(exchange, uri)
            return true
        }
        val owner = "owner_" + code.lowercase()
        val media = when {
            code.startsWith("car") -> JSONObject().put("__typename", "GraphSidecar").put("is_video", false)
                .put("display_url", image(code, 1))
                .put("edge_sidecar_to_children", JSONObject().put("edges", JSONArray()
                    .put(JSONObject().put("node", imageNode(code, 1)))
                    .put(JSONObject().put("node", videoNode(code, 2)))
                    .put(JSONObject().put("node", imageNode(code, 3)))))
            code.startsWith("vid") || kind == "reel" || kind == "tv" -> videoNode(code, 1)
                .put("product_type", if (kind == "reel") "clips" else "igtv")
                .put("video_duration", 12.5 + code.length)
                .put("display_resources", JSONArray()
                    .put(JSONObject().put("src", image(code, 1, 320)).put("config_width", 320).put("config_height", 568))
                    .put(JSONObject().put("src", image(code, 1, 1080)).put("config_width", 1080).put("config_height", 1920)))
            else -> imageNode(code, 1)
        }
        media.put("id", SiteStandIn.digitsOf("ig-post:$code"))
            .put("shortcode", code)
            .put("owner", JSONObject().put("id", userId(owner)).put("username", owner))
            .put("edge_media_to_caption", JSONObject().put("edges",
                if (code.startsWith("nocap")) JSONArray()
                else JSONArray().put(JSONObject().put("node", JSONObject().put("text", "Post $code caption")))))
        SiteStandIn.send(exchange, 200, "application/json",
            JSONObject().put("graphql", JSONObject().put("shortcode_media", media)).toString())
        return true
    }

    private fun image(code: String, n: Int, width: Int = 1080) = SiteStandIn.Media.url(CDN, "ig/$code-$n-$width.jpg", 30_000 + n * 1000 + width)

    private fun imageNode(code: String, n: Int) = JSONObject()
        .put("__typename", "GraphImage")
        .put("is_video", false)
        .put("display_url", image(code, n))
        .put("dimensions", JSONObject().put("width", 1080).put("height", 1350))

    private fun videoNode(code: String, n: Int) = JSONObject()
        .put("__typename", "GraphVideo")
        .put("is_video", true)
        .put("display_url", image(code, n))
        .put("video_url", SiteStandIn.Media.url(CDN, "ig/$code-$n.mp4", 200_000 + n * 1000))
        .put("dimensions", JSONObject().put("width", 1080).put("height", 1920))

    private fun profile(exchange: HttpExchange, user: String): Boolean {
        if (user.startsWith("missing")) {
            SiteStandIn.send(exchange, 404, "text/html", "<html><body>Sorry, this page isn't available.</body></html>")
            return true
        }
        val shared = JSONObject().put("entry_data", JSONObject().put("ProfilePage", JSONArray().put(
            JSONObject().put("graphql", JSONObject().put("user", JSONObject()
                .put("id", userId(user)).put("username", user).put("full_name", "Stand-in $user"))))))
        SiteStandIn.send(exchange, 200, "text/html; charset=utf-8",
            "<html><head><title>@$user</title></head><body>" +
                "<script type=\"text/javascript\">window._sharedData = $shared</script></body></html>")
        return true
    }

    /** The three items of a user's story (an image, a video, an image). */
    private fun storyItems(user: String): JSONArray {
        val items = JSONArray()
        for (n in 1..3) {
            val pk = storyPk(user, n)
            val item = JSONObject().put("pk", pk).put("id", "${pk}_${userId(user)}")
                .put("image_versions2", JSONObject().put("candidates", JSONArray()
                    .put(JSONObject().put("url", SiteStandIn.Media.url(CDN, "story/$pk-1080.jpg", 50_000 + n)).put("width", 1080).put("height", 1920))
                    .put(JSONObject().put("url", SiteStandIn.Media.url(CDN, "story/$pk-640.jpg", 20_000 + n)).put("width", 640).put("height", 1138))))
            if (n == 2) item.put("video_versions", JSONArray()
                .put(JSONObject().put("url", SiteStandIn.Media.url(CDN, "story/$pk-720.mp4", 250_000)).put("width", 720).put("height", 1280))
                .put(JSONObject().put("url", SiteStandIn.Media.url(CDN, "story/$pk-480.mp4", 120_000)).put("width", 480).put("height", 854)))
            items.put(item)
        }
        return items
    }

    private fun reels(exchange: HttpExchange, uri: URI): Boolean {
        if (!hasSession(exchange)) {
            toLogin(exchange, uri)
            return true
        }
        val reelId = SiteStandIn.query(uri)["reel_ids"] ?: ""
        val reel = JSONObject()
        if (reelId.startsWith("highlight:")) {
            val hid = reelId.removePrefix("highlight:")
            val user = "user$hid"
            reel.put("id", reelId).put("title", "Highlight $hid")
                .put("user", JSONObject().put("pk", userId(user)).put("username", user))
                .put("items", storyItems(user))
        } else {
            val user = userName(reelId)
            if (user == null) {
                SiteStandIn.send(exchange, 200, "application/json", """{"reels_media":[],"status":"ok"}""")
                return true
            }
            reel.put("id", reelId).put("user", JSONObject().put("pk", reelId).put("username", user))
                .put("items", storyItems(user))
        }
        SiteStandIn.send(exchange, 200, "application/json",
            JSONObject().put("reels_media", JSONArray().put(reel)).put("status", "ok").toString())
        return true
    }

    private fun userInfo(exchange: HttpExchange, path: String): Boolean {
        val id = path.removePrefix("/api/v1/users/").removeSuffix("/info")
        val cookies = SiteStandIn.cookies(exchange)
        if (cookies["ds_user_id"] != id || cookies["sessionid"].isNullOrEmpty()) {
            SiteStandIn.send(exchange, 403, "application/json", """{"message":"login_required","status":"fail"}""")
            return true
        }
        val picture = SiteStandIn.Media.url(CDN, "profile/$id-150.jpg", 5_000)
        val user = JSONObject().put("pk", id).put("username", "user$id").put("full_name", "Stand-in user $id")
            .put("profile_pic_url", picture).put("is_private", false).put("is_verified", false)
            .put("media_count", (id.last() - '0') + 1)
            .put("hd_profile_pic_versions", JSONArray().put(JSONObject().put("url", picture).put("width", 150).put("height", 150)))
            .put("hd_profile_pic_url_info", JSONObject().put("url", SiteStandIn.Media.url(CDN, "profile/$id-320.jpg", 9_000)).put("width", 320).put("height", 320))
        SiteStandIn.send(exchange, 200, "application/json", JSONObject().put("user", user).put("status", "ok").toString())
        return true
    }
}
