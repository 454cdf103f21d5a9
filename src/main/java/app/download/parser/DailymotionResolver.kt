/*
 * Turns a Dailymotion or dai.ly page URL into a list of downloadable video variants. loadVideo
 * strips the query, rewrites short links and takes the last path segment as the video id. It then
 * calls fetchMetadata, whose JSON supplies the HLS playlist URL, posters, title and duration.
 * fetchManifest downloads that playlist with the cookies collected by the metadata request, and
 * each stream entry with a new resolution becomes a DownloadOption. Any exception is logged, and
 * the partly filled result is returned with isSuccess still false.
 */
package app.download.parser

import app.download.model.DownloadData
import app.download.model.DownloadOption
import app.download.model.FileCategory
import app.download.model.SiteType
import app.download.model.UrlItem
import app.log.Timber
import app.media.util.MediaUtils
import app.media.util.UserAgents
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit

// Парсер видео с dailymotion.com (dai.ly)
class DailymotionResolver : VideoResolver {
    override val site = SiteType.DAILYMOTION.getSource()
    override val altSite = SiteType.DAILYMOTION.getSource()

    override suspend fun loadVideo(item: UrlItem, fast: Boolean): DownloadData {
        var duration = ""
        val options = ArrayList<DownloadOption>()
        // Starts unsuccessful and holds the same options list that is filled below, so options
        // added before an exception still appear in the returned data.
        val downloadData = DownloadData(item.pageUrl, "", "", "", 0, null, options, false)

        val referer = site.baseUrl + "/"

        var pageUrl = item.pageUrl
        val paramPos = pageUrl.indexOf("?")
        // Dropping the query keeps the id clean, e.g. ".../video/x8abc?playlist=1" yields "x8abc".
        if (paramPos > -1) pageUrl = pageUrl.substring(0, paramPos)

        item.pageUrl = pageUrl

        try {
            if (item.pageUrl.contains("dai.ly")) {
                item.pageUrl = item.pageUrl.replace("dai.ly", "dailymotion.com/video")
            }

            // идентификатор видео - последний сегмент пути
            val (metadata, metadataCookies) = fetchMetadata(
                item.pageUrl.replace("https://", "").replace("http://", "").split("/").last()
            )

            val mainJson = JSONObject(metadata)
            // Only the first "auto" entry is used; a missing key or a wrong type throws and ends
            // in the catch block.
            val autoArray = mainJson.getJSONObject("qualities").getJSONArray("auto")
            val autoJson = autoArray[0] as JSONObject
            val m3u8Url = autoJson.getString("url")

            val (playlist, cookies) = fetchManifest(m3u8Url, metadataCookies)

            val posters = mainJson.getJSONObject("posters")
            // The value of the first poster key is the fallback when no "720" poster exists; a
            // non-string value makes the cast throw.
            val fst = posters.get(posters.keys().next()) as String
            val image = posters.optString("720", fst)
            downloadData.imageUrl = image

            var lastStream = ""
            // A null playlist from a failed manifest request yields no options, yet the remaining
            // steps still run and mark the result successful.
            val stream = playlist?.lines()
            stream?.forEach {
                if (!it.startsWith("#EXT-X-STREAM-INF")) return@forEach

                // Parsing relies on the attribute order RESOLUTION, NAME, PROGRESSIVE-URI; a
                // missing attribute gives an empty string, e.g. RESOLUTION=1280x720,NAME="720"
                // gives "1280x720".
                var resolution = it.substringAfter("RESOLUTION=", "").substringBefore(",NAME", "")
                var name = it.substringAfter("NAME=\"", "").substringBefore("\",PROGRESSIVE-URI", "")
                val url = it.substringAfter("PROGRESSIVE-URI=\"", "").substringBefore("\"", "")

                // только с новым разрешением
                if (resolution == lastStream) return@forEach
                lastStream = resolution

                val ext = try {
                    // Takes the text after the last dot of the path, e.g. ".../clip.mp4?sec=1"
                    // gives "mp4"; any type other than mp4 or gif falls back to "mp4".
                    val pathOfLink = if (!url.contains("?")) url else url.substring(0, url.indexOf("?"))
                    pathOfLink.substring(pathOfLink.lastIndexOf(".") + 1).lowercase(Locale.ENGLISH)
                } catch (e: Exception) { e.printStackTrace(); "" }

                val extensionsList = arrayOf(
                    "mp4",
                    "gif"
                )
                var extUrl = if (extensionsList.contains(ext)) ext else "mp4"

                // This makes one extra request per option, sent with the same Referer and cookies
                // a download would use.
                val contentSize = MediaUtils.getContentLength(url, referer, cookies)
                val fileSize = MediaUtils.formatFileSize(contentSize)
                val fileType = FileCategory.VIDEO.fileType

                options.add(
                    DownloadOption(
                        url,
                        resolution,
                        fileType,
                        extUrl,
                        fileSize,
                        contentSize,
                        resolution,
                        JSONObject().apply {
                            put("Referer", referer)
                            put("Cookie", cookies)
                            },
                        downloadData.imageUrl
                    )
                )
            }

            val videoTitle = mainJson.getString("title")
            downloadData.title = videoTitle

            // The metadata gives seconds, e.g. 3725 becomes 3725000 ms.
            val durationMs = (mainJson.getInt("duration") * 1000).toLong()
            downloadData.duration = durationMs.toInt()

            // 3725000 ms gives hours 1, minutes 2 and seconds 5, so the string is "1:2:05";
            // minutes are not zero-padded, and a duration of 1 ms or less leaves the string empty.
            if (durationMs > 1L) {
                val hours = (durationMs / (1000 * 60 * 60)).toInt()
                val minutes = ((durationMs % (1000 * 60 * 60)).toInt() / (1000 * 60))
                val seconds = ((durationMs % (1000 * 60 * 60) % (1000 * 60)) / 1000).toInt()
                if (hours > 0) duration = "$hours:"
                duration += "$minutes:" + if (seconds < 10) "0$seconds" else seconds
            }
            downloadData.durationStr = duration

            downloadData.downloadOptions = options
            // Reached only when every step above has finished without throwing.
            downloadData.isSuccess = true

        } catch (e: Exception) {
            Timber.forestTree.error(e)
        }

        return downloadData
    }

    // возвращает метаданные плейлиста видео
    @Throws(IOException::class)
    fun fetchManifest(m3u8Url: String, cookieStr: String): Pair<String?, String> {
        // A non-2xx status returns a null playlist; network errors from execute propagate as
        // IOException to loadVideo's catch. Cookies are returned unchanged.
        var playlist: String? = null
        val cookies = cookieStr

        val headers = HashMap<String, String>()

        val httpClient = OkHttpClient.Builder()
            .connectTimeout(8L, TimeUnit.SECONDS)
            .readTimeout(10L, TimeUnit.SECONDS)
            .build()

        val request = Request.Builder().apply {
            addHeader("Referer", site.baseUrl + "/")
            addHeader("User-Agent", UserAgents.getRandomUserAgent())
            addHeader("cache-control", "no-cache")
            url(m3u8Url)
            // A Cookie header is added only when the metadata response set cookies.
            if (cookieStr.isNotEmpty()) addHeader("Cookie", cookieStr)
        }

        val response = httpClient.newCall(request.build()).execute()
        if (!response.isSuccessful) return Pair(null, cookies)

        response.body?.let {
            playlist = it.string()
        }
        response.body?.close()

        return Pair(playlist, cookies)
    }

    // получение метаданных видео
    @Throws(IOException::class)
    fun fetchMetadata(videoId: String): Pair<String?, String> {
        // A non-2xx status returns null metadata and no cookies; otherwise the body is returned
        // with every cookie the responses set.
        var metadata: String? = null
        var cookieStr = ""
        val url = "https://www.dailymotion.com/player/metadata/video/" + videoId

        val store: MutableMap<String, List<Cookie>> = HashMap()
        val cookieJar = object : CookieJar {
            // Each response replaces the stored cookies for its host and appends each cookie's
            // toString form plus ";" to cookieStr, which becomes the Cookie header for later
            // requests.
            override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) { store[url.host] = cookies; cookies.forEach { cookieStr += it.toString() + ";" } }
            override fun loadForRequest(url: HttpUrl): List<Cookie> = store[url.host] ?: ArrayList()
        }

        val httpClient = OkHttpClient.Builder()
            .connectTimeout(8L, TimeUnit.SECONDS)
            .readTimeout(10L, TimeUnit.SECONDS)
            .cookieJar(cookieJar)
            .build()

        val request = Request.Builder().apply {
            addHeader("Referer", site.baseUrl + "/")
            addHeader("User-Agent", UserAgents.getRandomUserAgent())
            addHeader("cache-control", "no-cache")
            url(url)
        }

        val response = httpClient.newCall(request.build()).execute()
        if (!response.isSuccessful) return Pair(null, "")

        response.body?.let {
            metadata = it.string()
        }
        response.body?.close()

        return Pair(metadata, cookieStr)
    }
}
