/*
 * Turns a pin page into a DownloadData that lists video and image variants you can download.
 * loadVideo strips the query and expands short links through resolveShortLink. It then fetches the
 * page and parses the JSON state embedded in a script tag. Story pages and carousel slots each add
 * their widest eligible variant into the same jsonVideos object that holds the pin's own
 * video_list, and the pin's images object is used when nothing was found. That object is walked
 * once to build DownloadOption entries, followed by the cover image, title and formatted duration.
 */
package app.download.parser

import app.download.model.DownloadData
import app.download.model.DownloadOption
import app.download.model.FileCategory
import app.download.model.SiteType
import app.download.model.UrlItem
import app.download.model.WebSource
import app.media.util.UserAgents
import okhttp3.OkHttpClient
import okhttp3.Request
import app.log.Timber
import org.json.JSONArray
import org.json.JSONObject
import java.text.DecimalFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

class PinMediaExtractor : VideoResolver {

    /**
     * Both fields read the same source, so site and altSite return the same WebSource.
     */
    val siteConfig = SiteType.PINTEREST.getSource()
    val apiConfig = SiteType.PINTEREST.getSource()

    /**
     * Every path returns the same noneDownloadData instance. Early exits and any exception caught
     * at the end return it with isSuccess false, and the later steps fill its fields in place.
     * urlItem.pageUrl is overwritten as a side effect.
     */
    override suspend fun loadVideo(urlItem: UrlItem, flag: Boolean): DownloadData {
        val videoList = ArrayList<DownloadOption>()
        // Starts as the failure result. Title, image, duration, options and isSuccess are assigned
        // into it step by step as parsing proceeds.
        val noneDownloadData = DownloadData(
            pageUrl = urlItem.pageUrl, webId = "", title = "", imageUrl = "", duration = 0, durationStr = null,
            downloadOptions = videoList, isSuccess = false
        )
        val baseUrl = "${siteConfig.baseUrl}/"
        var pageUrl = urlItem.pageUrl
        val idx = pageUrl.indexOf("?")
        // Drops everything from the first question mark, so "…/pin/123/?utm=x" becomes
        // "…/pin/123/".
        if (idx > -1) pageUrl = pageUrl.substring(0..idx - 1)
        // The trimmed (and, below, expanded) url is written back into the caller's UrlItem.
        urlItem.pageUrl = pageUrl
        try {
            if (urlItem.pageUrl.contains("pin.it")) {
                // Short links are expanded before the page fetch. A network failure inside
                // resolveShortLink propagates to the outer catch and yields the failure result.
                urlItem.pageUrl = resolveShortLink(urlItem.pageUrl)
            }
            val client = OkHttpClient.Builder()
                .connectTimeout(8, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build()
            val userAgent = UserAgents.getRandomUserAgent()
            val request = Request.Builder()
                .addHeader("User-Agent", userAgent)
                .addHeader("Referer", baseUrl)
                .addHeader("cache-control", "no-cache")
                .url(urlItem.pageUrl)
                .build()

            // execute() is OkHttp's synchronous call, so this blocks the calling thread until the
            // response or a timeout.
            val response = client.newCall(request).execute()
            // A non-2xx status returns the empty failure result before any parsing.
            if (!response.isSuccessful) return noneDownloadData
            val response_string = response.body?.string()
            response.body?.close()
            if (response_string == null) return noneDownloadData
            // the page state is embedded as JSON inside a script tag
            val resHtml = response_string.substringAfter("id=\"initial-state\" type=\"application/json\">", "")
                .substringBefore("</script>", "").trim()
            // Only the first entry of resourceResponses is read, and the pin data sits under
            // response.data.
            val resourceResponse = JSONObject(resHtml).getJSONArray("resourceResponses").get(0) as JSONObject
            val pintDataJsonObj = resourceResponse.getJSONObject("response").getJSONObject("data")
            val carouselData = pintDataJsonObj.optJSONObject("carousel_data")
            val carouselDataStatus = (carouselData != null)
            val storyPinData = pintDataJsonObj.optJSONObject("story_pin_data")
            val storyPinDataStatus = (storyPinData != null)
            var jsonVideos = JSONObject()
            // jsonStatus is true only when videos.video_list exists and has entries. It later
            // decides whether duration is read and whether a cover-photo option is added.
            val jsonStatus = try {
                jsonVideos = pintDataJsonObj.getJSONObject("videos").getJSONObject("video_list")
                jsonVideos.length() > 0
            } catch (e: java.lang.Exception) {
                false
            }
            // story pin data
            if (storyPinDataStatus) {
                var pages: JSONArray? = try {
                    storyPinData?.getJSONArray("pages")
                } catch (e: java.lang.Exception) {
                    Timber.error(e)
                    null
                }
                if (pages != null) {
                    var numPages = try {
                        pages.length()
                    } catch (e: java.lang.Exception) {
                        Timber.error(e)
                        0
                    }
                    // When numPages is 0 the range is 0..-1, which is empty, so the loop body
                    // never runs.
                    for (k in 0..if (numPages <= 0) -1 else numPages - 1) {
                        try {
                            val storyPagesData = pages.getJSONObject(k)
                            // getJSONArray throws when "blocks" is absent. The catch at the end of
                            // this page then breaks out of the page loop, so later pages are not
                            // read.
                            val blocks = storyPagesData.getJSONArray("blocks") ?: continue
                            var numBlocks = blocks.length()
                            var finalUrl: JSONObject? = null
                            var blockType: String
                            for (i in 0..if (numBlocks <= 0) -1 else numBlocks - 1) {
                                // Reset for each block, so a block with no eligible variant adds
                                // nothing rather than reusing the previous block's pick.
                                finalUrl = null
                                try {
                                    val blockData = blocks.getJSONObject(i)
                                    blockType = blockData.getString("type")
                                    if (blockType == "story_pin_video_block") {
                                        val jsonBlockVideos = blockData.getJSONObject("video").getJSONObject("video_list")
                                        var maxCheckField = "width"
                                        var maxValue = 0
                                        // Keeps the strictly widest variant whose url ends in mp4.
                                        // Ties keep the first one seen in key order.
                                        var v = jsonBlockVideos.keys()
                                        while (v.hasNext()) {
                                            val vKey = v.next()
                                            val verData = jsonBlockVideos.getJSONObject(vKey)
                                            // Width is checked before the extension, and maxValue
                                            // only rises for an mp4. For example, with a 720-wide
                                            // non-mp4 followed by a 540-wide mp4, maxValue stays 0
                                            // after the first and the 540 mp4 is chosen.
                                            if (verData.getInt(maxCheckField) > maxValue) {
                                                val allowVideoExt = arrayOf("mp4")
                                                var decodedTextUrl: String = verData.getString("url")
                                                val extension: String = try {
                                                    var questionIdx = decodedTextUrl.indexOf("?")
                                                    // The extension is the text after the last dot once
                                                    // the query is removed, so "v.MP4?x=1" gives "mp4".
                                                    // A url with no dot yields the whole string, which
                                                    // then fails the extension check.
                                                    if (questionIdx > -1) decodedTextUrl = decodedTextUrl.substring(0..questionIdx - 1)
                                                    decodedTextUrl.substring(decodedTextUrl.lastIndexOf(".") + 1)
                                                        .lowercase(Locale.ENGLISH)
                                                } catch (e: Exception) {
                                                    e.printStackTrace()
                                                    ""
                                                }
                                                if (allowVideoExt.contains(extension)) {
                                                    maxValue = verData.getInt(maxCheckField)
                                                    finalUrl = verData
                                                }

                                            }
                                        }
                                    } else if (blockType == "story_pin_image_block") {
                                        val jsonBlockImage =
                                            blockData.getJSONObject("image").getJSONObject("images")
                                        var maxCheckField = "width"
                                        var maxValue = 0
                                        var v = jsonBlockImage.keys()
                                        while (v.hasNext()) {
                                            val verName = v.next()
                                            // The originals rendition is excluded from story
                                            // images, so the widest sized rendition is picked
                                            // instead.
                                            if (verName == "originals") continue
                                            val verData = jsonBlockImage.getJSONObject(verName)
                                            if (verData.getInt(maxCheckField) > maxValue) {
                                                val allowImageExt = arrayOf("gif", "jpg", "jpeg", "png")
                                                var decodedTextUrl: String = verData.getString("url")
                                                val extension: String = try {
                                                    var questionIdx = decodedTextUrl.indexOf("?")
                                                    if (questionIdx > -1) decodedTextUrl = decodedTextUrl.substring(0..questionIdx - 1)
                                                    decodedTextUrl.substring(decodedTextUrl.lastIndexOf(".") + 1)
                                                        .lowercase(Locale.ENGLISH)
                                                } catch (e: Exception) {
                                                    e.printStackTrace()
                                                    ""
                                                }
                                                if (allowImageExt.contains(extension)) {
                                                    maxValue = verData.getInt(maxCheckField)
                                                    finalUrl = verData
                                                }
                                            }
                                        }
                                    }
                                    if (finalUrl != null) {
                                        // check_resolution false exempts this entry from the
                                        // duplicate-resolution check in the final loop, so story
                                        // blocks are always listed.
                                        finalUrl.put("check_resolution", false)
                                        // The key combines page and block index, for example
                                        // story_block_2_0, so entries from different blocks never
                                        // overwrite each other.
                                        jsonVideos.put("story_block_" + k + "_" + i, finalUrl)
                                    }
                                } catch (e: Exception) {
                                    Timber.error(e)
                                }
                            }
                        } catch (e: java.lang.Exception) {
                            Timber.error(e)
                            // A failure at page level stops processing of all remaining pages.
                            break
                        }
                    }
                }
            }
            // carousel data
            if (carouselDataStatus) {
                var carouselSlots: JSONArray? = try {
                    carouselData?.getJSONArray("carousel_slots")
                } catch (e: java.lang.Exception) {
                    Timber.error(e)
                    null
                }
                // Shared across slots but reset at the start of each slot, so one slot's pick
                // never carries over to the next.
                var finalUrl: JSONObject? = null
                if (carouselSlots != null) {
                    var numPages = try {
                        carouselSlots.length()
                    } catch (e: java.lang.Exception) {
                        Timber.error(e)
                        0
                    }
                    for (k in 0..if (numPages <= 0) -1 else numPages - 1) {
                        try {
                            val carouselImagesData = carouselSlots.getJSONObject(k)
                            finalUrl = null
                            val isImageSlot = "image" == "image"
                            if (isImageSlot) {
                                val jsonBlockImage =
                                    carouselImagesData.getJSONObject("images")
                                var maxCheckField = "width"
                                var maxValue = 0
                                var v = jsonBlockImage.keys()
                                while (v.hasNext()) {
                                    val verName = v.next()
                                    // Unlike story images, carousel slots do not skip the
                                    // originals key, so originals competes on width like any other
                                    // rendition.
                                    val verData = jsonBlockImage.getJSONObject(verName)
                                    if (verData.getInt(maxCheckField) > maxValue) {
                                        val allowImageExt = arrayOf("gif", "jpg", "jpeg", "png")
                                        var decodedTextUrl: String = verData.getString("url")
                                        val extension: String = try {
                                            var questionIdx = decodedTextUrl.indexOf("?")
                                            if (questionIdx > -1) decodedTextUrl = decodedTextUrl.substring(0..questionIdx - 1)
                                            decodedTextUrl.substring(decodedTextUrl.lastIndexOf(".") + 1)
                                                .lowercase(Locale.ENGLISH)
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                            ""
                                        }
                                        if (allowImageExt.contains(extension)) {
                                            maxValue = verData.getInt(maxCheckField)
                                            finalUrl = verData
                                        }

                                    }
                                }
                            }
                            if (finalUrl != null) {
                                finalUrl.put("check_resolution", false)
                                try {
                                    // Each slot is stored under carousel_k with check_resolution
                                    // false, so carousel images bypass deduplication.
                                    jsonVideos.put("carousel_" + k, finalUrl)
                                } catch (e: Exception) {

                                }
                            }
                        } catch (e: java.lang.Exception) {
                            // a broken slot is skipped silently
                        }
                    }
                }
            }
            // The pin's images object is used only when there is no video list and the story and
            // carousel steps added nothing. If "images" is missing, the throw makes the whole load
            // fail.
            if (!jsonStatus) {
                if (jsonVideos.length() < 1) {
                    jsonVideos = pintDataJsonObj.getJSONObject("images")
                }
            }
            var allowExtensions = arrayOf("mp4", "gif", "jpg", "jpeg", "png")
            val videoExtensions = arrayOf("mp4")
            val keys = jsonVideos.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // Every value must be a JSON object with url, width and height. A missing field
                // throws into the outer catch and fails the whole load.
                val data = jsonVideos.getJSONObject(key)
                var url: String = data.getString("url")
                val fileExt: String = try {
                    var decodedTextUrl = url
                    var questionIdx = decodedTextUrl.indexOf("?")
                    if (questionIdx > -1) decodedTextUrl = decodedTextUrl.substring(0..questionIdx - 1)
                    decodedTextUrl.substring(decodedTextUrl.lastIndexOf(".") + 1)
                        .lowercase(Locale.ENGLISH)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ""
                }
                // Entries whose extension is outside the allowed set are skipped silently.
                if (!allowExtensions.contains(fileExt)) continue
                // Only mp4 counts as video. gif, jpg, jpeg and png are listed as images.
                val fileType = if (videoExtensions.contains(fileExt)) FileCategory.VIDEO.fileType else FileCategory.IMAGE.fileType
                // Builds the resolution as width x height, for example 720x1280. A gif gets the
                // label "720x1280 - GIF".
                val videoQuality = data.getInt("width").toString() + "x" + data.getInt("height")
                var checkVideoQuality = true
                // Entries without the flag (the pin's own variants) are dropped when an earlier
                // option already has the same resolution and extension. Two 720x1280 mp4 variants
                // therefore produce one option.
                if (data.optBoolean("check_resolution", true)) {
                    var checker = videoList.count { v ->
                        v.resolution == videoQuality && v.fileExt == fileExt
                    }
                    if (checker > 0) checkVideoQuality = false
                }
                if (checkVideoQuality) {
                    val videoSize = try {
                        // the size is not requested, so it is reported as 0
                        val videoSizeInByte: Long = 0
                        (videoSizeInByte / 1024).toInt().toString() + "KB"
                    } catch (e: java.lang.Exception) {
                        Timber.error(e)
                        val videoSizeTotal = 0/(1024 * 1024.toDouble())
                        val df = DecimalFormat("0.0#")
                        df.format(videoSizeTotal) + "MB"
                    }
                    // Each option carries the site base url as Referer, matching the header used
                    // for the page fetch.
                    val headers = JSONObject()
                    headers.put("Referer", baseUrl)
                    // A thumbnail is attached only to video options whose data has a non-empty
                    // thumbnail field. Otherwise it is the empty string.
                    val thumbnail = if (fileType == FileCategory.VIDEO.fileType && data.optString("thumbnail").isNotEmpty()) {
                        data.optString("thumbnail")
                    } else {
                        ""
                    }
                    videoList.add(DownloadOption(url, videoQuality + if (fileExt == "gif") " - GIF" else "", fileType, fileExt, videoSize, 0, videoQuality, headers, thumbnail))
                    if (jsonStatus) {
                        // Each added entry overwrites the duration, so the last one added wins.
                        // An image entry has no duration of its own and writes back the current one.
                        // Runs only when a video list was found.
                        noneDownloadData.duration = data.optInt("duration", noneDownloadData.duration)
                    }

                }
            }
            // og:image is required. If it is missing, the throw skips setting isSuccess even
            // though options were already collected.
            val image = pintDataJsonObj.getJSONObject("page_metadata").getJSONObject("metatags")
                .getString("og:image")
            noneDownloadData.imageUrl=image
            //image option
            if (jsonStatus) {
                try {
                    val videoSize = try {
                        val videoSizeInByte: Long = 0
                        (videoSizeInByte / 1024).toInt().toString() + "KB"
                    } catch (e: java.lang.Exception) {
                        Timber.error(e)
                        val videoSizeTotal = 0/(1024 * 1024.toDouble())
                        DecimalFormat("0.0#").format(videoSizeTotal) + "MB"
                    }
                    // Extension is taken from the cover url the same way as for the variants,
                    // without checking it against the allowed set.
                    val imageExt: String = try {
                        var decodedTextUrl = image
                        var questionIdx = decodedTextUrl.indexOf("?")
                        if (questionIdx > -1) decodedTextUrl = decodedTextUrl.substring(0..questionIdx - 1)
                        decodedTextUrl.substring(decodedTextUrl.lastIndexOf(".") + 1)
                            .lowercase(Locale.ENGLISH)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ""
                    }
                    videoList.add(
                        DownloadOption(
                            noneDownloadData.imageUrl,
                            "Video Cover Photo",
                            FileCategory.IMAGE.fileType,
                            imageExt,
                            videoSize, 0, ""
                        )
                    )
                } catch (e: Exception) {
                    Timber.error(e)
                }
            }

            //title
            noneDownloadData.title = pintDataJsonObj.getString("title")
            // The title is read first, and a missing "title" key throws into the outer catch.
            // og:title replaces it only when it is null or empty, and a failure there is only
            // logged.
            try {
                if (noneDownloadData.title.isNullOrEmpty()) {
                    var title = pintDataJsonObj.getJSONObject("page_metadata").getJSONObject("metatags")
                        .getString("og:title")
                    noneDownloadData.title=title
                }
            } catch (e: java.lang.Exception) {
                Timber.error(e)
            }
            var duration = ""
            // Duration is in milliseconds, and values of 1 or less leave the string empty. For
            // example, 125000 gives hour 0, minute 2 and second 5, which prints as "2:05".
            if (noneDownloadData.duration > 1) {
                var hour: Int = (noneDownloadData.duration / 3600000).toInt()
                var minute = ((noneDownloadData.duration % 3600000) / 60000).toInt()
                var second = (((noneDownloadData.duration % 3600000) % 60000) / 1000).toInt()
                // The hour prefix appears only when the hour is above zero, and only seconds are
                // zero-padded, so 3725000 prints as "1:2:05".
                duration = if (hour > 0) "$hour:" else ""
                duration += "$minute:"
                if (second < 10) duration += "0"
                duration += second
            }
            noneDownloadData.durationStr=duration
            noneDownloadData.downloadOptions=videoList
            // Reached only after every required lookup succeeded. Any earlier throw leaves
            // isSuccess false.
            noneDownloadData.isSuccess = true
        } catch (e: Exception) {
            Timber.error(e)
        }
        return noneDownloadData
    }

    /**
     * Returns apiConfig, which reads the same source as siteConfig.
     */
    override val altSite: WebSource get() {
        return apiConfig
    }

    override val site: WebSource get() {
        return siteConfig
    }

    /**
     * Follows redirects and returns the url of the final request, not the response body. An invite
     * suffix is cut off, so "…/pin/123/sent/?invite_code=abc" becomes "…/pin/123/". Any other url
     * is returned as is.
     */
    fun resolveShortLink(shortUrl: String): String {
        val client = OkHttpClient.Builder()
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .followRedirects(true)
            .build()
        val request = Request.Builder().addHeader("Referer",
            siteConfig.baseUrl + "/").addHeader("User-Agent", UserAgents.getRandomUserAgent()).addHeader("cache-control", "no-cache").url(shortUrl).build()
        // After redirects, response.request is the last request made, so its url is where the
        // short link led. A network error throws to the caller.
        val result: String = client.newCall(request).execute().request.url.toString()
        return if (result.contains("sent/?invite_code")) {
            result.substringBefore("sent/?invite_code", result)
        } else result
    }
}
