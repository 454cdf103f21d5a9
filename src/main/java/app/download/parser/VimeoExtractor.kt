/*
 * Turns a Vimeo page address into a DownloadData listing the progressive video files and a cover
 * image. loadVideo strips the query, takes the last path segment as the video id and calls
 * fetchConfig, which fetches the player config JSON and collects any cookies set along the way.
 * loadVideo then reads thumbnails, files, title and duration from that JSON. Each video option
 * carries the referrer and those cookies as request headers. Failures are logged and leave
 * isSuccess false rather than throwing.
 */
package app.download.parser

import app.download.model.DownloadData
import app.download.model.DownloadOption
import app.download.model.FileCategory
import app.download.model.SiteType
import app.download.model.UrlItem
import app.download.model.WebSource
import app.log.Timber
import app.media.util.UserAgents
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.io.IOException
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.TimeUnit

class VimeoExtractor : VideoResolver {
    override val site: WebSource = SiteType.VIMEO.getSource()
    override val altSite: WebSource = SiteType.VIMEO.getSource()

    /**
     * isSuccess is set only at the very end, so a partial parse stays unsuccessful. result holds
     * the same options list that is filled below, so options added before a failure remain visible
     * to the caller.
     */
    override suspend fun loadVideo(urlItem: UrlItem, forceRefresh: Boolean): DownloadData {
        val options = ArrayList<DownloadOption>()
        val result = DownloadData(urlItem.pageUrl, "", "", "", 0, null, options, false)
        try {
            val referrer = site.baseUrl + "/"
            var url = urlItem.pageUrl
            val qIndex = url.indexOf("?")
            if (qIndex > -1) {
                url = url.substring(0, qIndex)
            }
            // Writes the query-free address back into the caller's UrlItem.
            urlItem.pageUrl = url
            // 视频ID取网址路径的最后一段
            val videoId = urlItem.pageUrl.replace("https://", "").replace("http://", "").split("/").last()
            val (resultStr, cookie) = fetchConfig(videoId)

            val obj = JSONObject(resultStr)
            val videoObj = obj.getJSONObject("video")

            val thumbs = videoObj.getJSONObject("thumbs")
            val files = obj.getJSONObject("request").getJSONObject("files")
            val array = files.getJSONArray("progressive")
            // This is the first key in thumbs. It is the fallback when there is no "base" entry,
            // and it is also used for the cover option below.
            val thumbName = thumbs.names().get(0).toString()
            //设置封面缩略图网址
            try {
                result.imageUrl = thumbs.getString("base")
            } catch (ignored: Exception) {
                try {
                    result.imageUrl = thumbs.getString(thumbName)
                } catch (e: Exception) {
                    Timber.error(e)
                    // If neither thumbnail can be read, parsing stops here and the empty,
                    // unsuccessful result is returned.
                    return result
                }
            }
            try {
                for (i in 0 until array.length()) {
                    val file = array.get(i) as JSONObject
                    val url = file.getString("url")
                    // 去掉查询参数后取最后一个点之后的部分作为扩展名
                    val ext = if (url != null) {
                        try {
                            var path = url
                            val index = path.indexOf("?")
                            if (index > -1) {
                                path = path.substring(0, index)
                            }
                            // For example, ".../clip.mp4?token=1" gives "mp4". With no dot,
                            // lastIndexOf gives -1 and the whole lowercased path is returned.
                            path.substring(path.lastIndexOf(".") + 1).lowercase(Locale.ENGLISH)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ""
                        }
                    } else {
                        ""
                    }
                    val quality = file.getString("quality")
                    // Width and height are read as strings and joined, so 1920 and 1080 give
                    // "1920x1080".
                    val size = "${file.getString("width")}x${file.getString("height")}"
                    val type = FileCategory.VIDEO.fileType
                    // Downloading the file needs the same Referer and the cookies collected by
                    // fetchConfig.
                    val header = JSONObject()
                    header.put("Referer", referrer)
                    header.put("Cookie", cookie)
                    options.add(DownloadOption(url, quality, type, ext, "", 0L, size, header, result.imageUrl))
                }
                try {
                    val picName = thumbs.getString(thumbName)
                    val picType = FileCategory.IMAGE.fileType
                    // 封面图扩展名按 jpeg 处理
                    val picExt = try {
                        // The path has neither "?" nor ".", so lastIndexOf gives -1, the substring
                        // starts at 0 and picExt is always "jpeg".
                        var path = "jpeg"
                        val index = path.indexOf("?")
                        if (index > -1) {
                            path = path.substring(0, index)
                        }
                        path.substring(path.lastIndexOf(".") + 1).lowercase(Locale.ENGLISH)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ""
                    }
                    // Unlike the video options, the cover option is built without a header object.
                    options.add(DownloadOption(picName, "Video Cover Photo", picType, picExt, "", 0L, ""))
                } catch (e: Exception) {
                    Timber.error(e)
                }
                val title = videoObj.getString("title")
                result.title = title
                // Seconds are converted to milliseconds before being split into hours, minutes and
                // seconds below.
                var duration = (videoObj.getInt("duration") * 1000).toLong()
                result.duration = duration.toInt()
                // For example, 3725 s gives 1 h, 2 min and 5 s, so "1:02:05". 65 s gives "1:05",
                // because minutes are zero-padded only when hours are shown. A duration of 0 gives
                // an empty string.
                if (duration > 1) {
                    var h = ""
                    val hour = (duration / 3600000).toInt()
                    duration %= 3600000
                    val minute = (duration / 60000).toInt()
                    duration %= 60000
                    val second = (duration / 1000).toInt()
                    if (hour > 0) {
                        h = "$hour:"
                    }
                    val m = if (hour > 0 && minute < 10) "0$minute" else "$minute"
                    val s = if (second < 10) "0$second" else "$second"
                    result.durationStr = "$h$m:$s"
                } else {
                    result.durationStr = ""
                }
                result.downloadOptions = options
                result.isSuccess = true
            } catch (e: Exception) {
                Timber.error(e)
            }
        } catch (e: Exception) {
            Timber.error(e)
        }
        return result
    }

    @Throws(IOException::class)
    fun fetchConfig(videoId: String): Pair<String?, String> {
        val url = "https://player.vimeo.com/video/$videoId/config"
        var cookie = ""
        // Cookies are stored per host for this one client only, so later requests within the same
        // call, such as redirects, can send them back.
        val cookieStore = hashMapOf<String, List<Cookie>>()
        val cookieJar: CookieJar = object : CookieJar {

            override fun loadForRequest(url: HttpUrl): List<Cookie> {
                val cookies = cookieStore[url.host]
                return cookies ?: ArrayList()
            }

            override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
                cookieStore[url.host] = cookies
                for (item in cookies) {
                    // The text form of each cookie is appended with a trailing ";", so cookies
                    // from several responses accumulate in one string.
                    cookie = "$cookie${item};"
                }
            }
        }
        val apiClient = OkHttpClient.Builder()
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .cookieJar(cookieJar)
            .build()
        val request = Request.Builder()
            .header("Referer", site.baseUrl + "/")
            .header("User-Agent", UserAgents.getRandomUserAgent())
            .header("cache-control", "no-cache")
            .url(url)
            .build()
        val response = apiClient.newCall(request).execute()
        if (!response.isSuccessful) {
            response.close()
            return Pair(null, "")
        }
        val body = response.body
        // The body is read fully into a string before it is closed.
        val result = body?.string()
        body?.close()
        return Pair(result, cookie)
    }
}
