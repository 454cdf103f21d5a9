/*
 * Turns a tweet page URL into a DownloadData that lists the tweet's photos, video or GIF variants
 * and cover images as download options. loadVideo cuts the query string, takes the tweet id from
 * the last path segment and gets a guest token from fetchGuestToken. It then calls the
 * conversation timeline API with the bearer and guest tokens and walks
 * tweets.<id>.extended_entities.media. One DownloadData and its options list are filled in place
 * throughout. isSuccess is set only after every step passes; otherwise the exception is logged and
 * the partly filled object is returned.
 */
package app.download.parser

import app.config.AppConfig
import app.download.model.DownloadData
import app.download.model.DownloadOption
import app.download.model.FileCategory
import app.download.model.SiteType
import app.download.model.UrlItem
import app.download.model.WebSource
import app.log.Timber
import app.media.util.UserAgents
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale
import java.util.concurrent.TimeUnit

class TwitterMediaFetcher : VideoResolver {
    /**
     * Both sources come from the same SiteType.TWITTER.getSource() call; webConfig also supplies
     * the Referer base URL for the guest-token request.
     */
    private val webConfig = SiteType.TWITTER.getSource()
    private val apiConfig = SiteType.TWITTER.getSource()

    override suspend fun loadVideo(urlItem: UrlItem, isNoCached: Boolean): DownloadData {
        val downloadOptions: ArrayList<DownloadOption> = ArrayList()
        val bearerToken = AppConfig.twitterBearerToken

        // The options list is passed by reference, so options added later already appear in
        // downloadData. isSuccess starts false, and every early return keeps it false.
        val downloadData = DownloadData(
            urlItem.pageUrl, "", "", "", 0,
            null, downloadOptions, false
        )

        var url = urlItem.pageUrl
        val endIndex = url.indexOf("?")
        if (endIndex > -1) url = url.substring(0, endIndex)
        // The caller's UrlItem is changed too, so it keeps the URL without the query after this
        // call. For example, ".../status/123?s=20" becomes ".../status/123", which makes the id
        // below "123".
        urlItem.pageUrl = url

        try {
            // The tweet id is the last path segment of the tweet URL
            val id = urlItem.pageUrl
                .replace("https://", "")
                .replace("http://", "")
                .split("/")
                .last()

            val clientBuilder: OkHttpClient.Builder = OkHttpClient.Builder()
            clientBuilder.connectTimeout(8, TimeUnit.SECONDS)
            clientBuilder.readTimeout(10, TimeUnit.SECONDS)
            val client: OkHttpClient = clientBuilder.build()
            val userAgent: String = UserAgents.getRandomUserAgent()

            // Without a guest token the API call cannot be made, so the result comes back with
            // isSuccess still false.
            val guestToken = fetchGuestToken(client, urlItem, bearerToken, userAgent)
                ?: return downloadData

            val apiRef = "https://twitter.com/i/api/2/timeline/conversation/$id.json" +
                    "?include_entities=true&tweet_mode=extended&count=1"
            val apiRequest: Request = Request.Builder()
                .addHeader("User-Agent", userAgent)
                .addHeader("Authorization", bearerToken)
                .addHeader("x-guest-token", guestToken)
                .addHeader("Referer", urlItem.pageUrl)
                .addHeader("cache-control", "no-cache")
                .url(apiRef).build()

            val apiResponse = client.newCall(apiRequest).execute()
            if (!apiResponse.isSuccessful) return downloadData

            // The body can be read only once, so it is kept as a string before the body is closed.
            var response = apiResponse.body?.string()
            apiResponse.body?.close()

            // Each getJSONObject throws if its key is missing, for example a text-only tweet with
            // no extended_entities. The outer catch then logs the error and the result stays
            // unsuccessful.
            val jsonObj: JSONObject = JSONObject(response)
                .getJSONObject("globalObjects")
                .getJSONObject("tweets")
                .getJSONObject(id)
            val mediaArr: JSONArray = jsonObj
                .getJSONObject("extended_entities")
                .getJSONArray("media")

            val mediaCount = mediaArr.length()

            for (i in 0 until mediaCount) {
                val mediaObj = mediaArr[i] as JSONObject
                // Media with no type field is handled as a video.
                val mediaType: String = mediaObj.optString("type", "video")

                if (mediaType == "photo") {
                    // Only the first photo becomes the thumbnail, because later photos find
                    // imageUrl already set.
                    if (downloadData.imageUrl.isNullOrEmpty()) {
                        downloadData.imageUrl = mediaObj.getString("media_url_https")
                    }
                    val targetUrl: String = mediaObj.getString("media_url_https")
                    val fileFormat: String = fileFormat(targetUrl)
                    val originalSize = dimensions(mediaObj)
                    var imageName = "Image-" + (i + 1)
                    // trim drops the trailing space when dimensions returns empty, giving
                    // "Image-2" instead of "Image-2 ".
                    imageName = "$imageName $originalSize".trim()

                    downloadOptions.add(DownloadOption(
                        targetUrl,
                        imageName,
                        FileCategory.IMAGE.fileType,
                        fileFormat,
                        "0KB", 0, originalSize
                    ))
                } else {
                    val videoInfo: JSONObject = mediaObj.getJSONObject("video_info")
                    val variants: JSONArray = videoInfo.getJSONArray("variants")
                    val videoDurationMs: Int = videoInfo.optInt("duration_millis", 0)

                    val mp4VideoList: MutableList<JSONObject> = ArrayList()
                    // Every video or GIF item overwrites the thumbnail and duration, so the last
                    // such item in the array sets them.
                    downloadData.imageUrl = mediaObj.getString("media_url_https")
                    downloadData.duration = videoDurationMs

                    for (j in 0 until variants.length()) {
                        val variantJson: JSONObject = variants.getJSONObject(j)
                        val contentType: String = variantJson.optString("content_type")
                        if (contentType == "video/mp4") mp4VideoList.add(variantJson)
                    }

                    // The list ends up with the highest bitrate first. A variant with no bitrate
                    // field makes getLong throw, which stops the whole load through the outer
                    // catch.
                    val sortedFormats = mp4VideoList.sortedWith(BitrateComparator())

                    for ((index, video) in sortedFormats.withIndex()) {
                        val vContentType = video.getString("content_type")
                        if (vContentType != "video/mp4") continue
                        val mp4List = arrayOf("mp4", "gif")

                        val vUrl: String = video.getString("url")
                        var fileFmt: String = fileFormat(vUrl)
                        if (fileFmt !in mp4List) fileFmt = "mp4"

                        // Resolution segment of the URL, e.g. ".../vid/1280x720/..."
                        var vName = try {
                            val startIdx: Int = vUrl.indexOf("vid/")
                            val endIdx: Int = vUrl.indexOf("/", startIdx + 4)
                            if (startIdx > -1) {
                                vUrl.substring(startIdx + 4, endIdx)
                            } else {
                                ""
                            }
                        } catch (ignored: Exception) {
                            ""
                        }

                        // GIF variant URLs may lack the vid/ segment, so the original width x
                        // height is used as the label instead.
                        if (mediaType == "animated_gif" && vName.isEmpty()) {
                            try {
                                vName = dimensions(mediaObj)
                            } catch (ignored: Exception) {
                            }
                        }

                        // GIF variants are named by their position in the sorted list, so the
                        // first is "gif" and the next is "gif_1"; other videos use the resolution
                        // text.
                        val videoName = if (mediaType.contains("gif")) {
                            if (index == 0) "gif" else "gif_$index"
                        } else {
                            vName
                        }
                        downloadOptions.add(DownloadOption(
                            vUrl, videoName,
                            FileCategory.VIDEO.fileType,
                            fileFmt,"0KB", 0, vName, JSONObject(),
                                downloadData.imageUrl))
                    }

                    // A failure while building the cover-photo option is only logged, so the video
                    // options already added are kept.
                    try {
                        val imageUrl: String = mediaObj.getString("media_url_https")
                        var originalSize = ""
                        try {
                            originalSize = mediaObj.getJSONObject("original_info").getString("width") + "x" +
                                    mediaObj.getJSONObject("original_info").getString("height")
                        } catch (ignored: Exception) {
                        }
                        val imgFormat: String = fileFormat(imageUrl)
                        downloadOptions.add(DownloadOption(
                            imageUrl,
                            "Video Cover Photo", FileCategory.IMAGE.fileType,
                            imgFormat,"0KB", 0, originalSize))
                    } catch (e: Exception) {
                        Timber.error(e)
                    }
                }
            }

            downloadData.webId = id
            // Newlines in the tweet text become spaces, so the title stays on one line.
            downloadData.title = jsonObj.getString("full_text").trim().replace("\n", " ")

            val videoDur: Long = downloadData.duration.toLong()
            val strDuration: String
            // A duration of 0 (no duration_millis, or photo-only tweets) yields an empty string.
            if (videoDur <= 1) {
                strDuration = ""
            } else {
                val hour = (videoDur / 3600000).toInt()
                val hou = videoDur % 3600000
                val min = (hou / 60000).toInt()
                val sec = (hou % 60000 / 1000).toInt()
                var strHour = ""
                if (hour > 0) strHour = "$hour:"

                // Trace: 95000 ms gives hour 0, min 1, sec 35, so "1:35". 3725000 ms gives hour 1,
                // min 2, sec 5, so "1:2:05". Only the seconds are zero-padded.
                strDuration = strHour + min + ":" + if (sec < 10) "0$sec" else sec
            }
            downloadData.durationStr = strDuration

            downloadData.downloadOptions = downloadOptions
            downloadData.isSuccess = true
        } catch (e: Exception) {
            Timber.error(e)
        }
        return downloadData
    }

    override val site: WebSource get() = webConfig

    override val altSite: WebSource get() = apiConfig

    /**
     * Posts to the guest activation endpoint with the bearer token and reads guest_token from the
     * JSON reply. Returns null on a non-success status or on any exception, which is logged.
     */
    fun fetchGuestToken(client: OkHttpClient, urlItem: UrlItem, bearerToken: String, userAgent: String): String? {
        val formBody = FormBody.Builder()
            .add("URL", "https://api.twitter.com/1.1/guest/activate.json")
            .build()

        val request: Request = Request.Builder()
            .addHeader("Referer", "${webConfig.baseUrl}/")
            .addHeader("User-Agent", userAgent)
            .addHeader("cache-control", "no-cache")
            .url("https://api.twitter.com/1.1/guest/activate.json")
            .addHeader("authorization", bearerToken)
            .post(formBody).build()
        try {
            val response: Response = client.newCall(request).execute()
            if (!response.isSuccessful) return null
            return JSONObject(response.body?.string()).getString("guest_token")
        } catch (e: Exception) {
            Timber.error(e)
        }
        return null
    }

    // Sorts variants by descending bitrate
    private class BitrateComparator : Comparator<JSONObject> {
        /**
         * The arguments are read in swapped order, so the sort is descending. With bitrates
         * 2176000 and 832000, the 2176000 variant comes first.
         */
        override fun compare(o1: JSONObject, o2: JSONObject): Int {
            val br1 = o2.getLong("bitrate")
            val br2 = o1.getLong("bitrate")
            return br1.compareTo(br2)
        }
    }

    // Lower-cased extension of the URL path, without the query string
    private fun fileFormat(url: String?): String {
        if (url == null) return ""
        return try {
            val path = url.substringBefore("?")
            // For "abc.JPG?name=small" the path is "abc.JPG" and the result is "jpg". A path with
            // no dot gives lastIndexOf -1, so the whole path is returned, lower-cased.
            path.substring(path.lastIndexOf(".") + 1).lowercase(Locale.ENGLISH)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Builds a "width x height" label from original_info. Returns "" when original_info or either
     * field is missing, and logs the error.
     */
    private fun dimensions(mediaObj: JSONObject): String {
        return try {
            mediaObj.getJSONObject("original_info").getString("width") + "x" +
                    mediaObj.getJSONObject("original_info").getString("height")
            // "1920x1080"
        } catch (ignored: Exception) {
            Timber.error(ignored)
            ""
        }
    }
}
