/*
 * Builds the download choices for a TikTok link from the video page's own embedded state.
 * loadVideo drops the query, swaps a vm.tiktok.com link for what resolveShortUrl returns, then
 * fetches the page with a client that records its cookies. It walks the state JSON down to
 * itemStruct and adds up to two video options and a cover option. All of them share one headers
 * object that holds the cookies and the User-Agent used for the page. Any exception is logged and
 * leaves isSuccess false.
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
import okhttp3.Request
import org.json.JSONObject
import org.jsoup.Jsoup
import java.util.Locale

/**
 * TikTok links read from the video page itself: the page embeds its state as JSON in the
 * "__UNIVERSAL_DATA_FOR_REHYDRATION__" script, whose item holds the play address (no watermark),
 * the download address, the cover and the duration. The video host wants the page's cookies and
 * User-Agent back, so both are stored with each option.
 */
class TiktokSource : VideoResolver {

    override val site: WebSource = SiteType.TIKTOK.getSource()
    override val altSite: WebSource = SiteType.TIKTOK.getSource()

    override suspend fun loadVideo(item: UrlItem, fast: Boolean): DownloadData {
        val downloadOptions = ArrayList<DownloadOption>()
        val result = DownloadData(item.pageUrl, "", "", "", 0, null, downloadOptions, false)
        val referer = "${site.baseUrl}/"

        // The query string is dropped and the trimmed URL is written back into the item.
        val url = item.pageUrl
        val firstQ = url.indexOf("?")
        item.pageUrl = if (firstQ > -1) url.substring(0, firstQ) else url

        try {
            if (item.pageUrl.contains("vm.tiktok.com")) {
                item.pageUrl = resolveShortUrl(item.pageUrl)
            }
            // The client appends the cookies of every response it receives to cookieText; they are
            // read into the headers only after the page has been fetched.
            val cookieText = StringBuilder()
            val client = cookieKeepingClient(cookieText)
            // Kept in a variable because the same string must be sent again with the files.
            val userAgent = UserAgents.getRandomUserAgent()
            val response = client.newCall(
                Request.Builder()
                    .addHeader("User-Agent", userAgent)
                    .addHeader("Referer", referer)
                    .addHeader("cache-control", "no-cache")
                    .url(item.pageUrl)
                    .build()
            ).execute()
            val html = response.body?.string()
            response.close()
            if (!response.isSuccessful || html == null) return result

            // A page without that script returns the unsuccessful result; a missing key on the
            // path below throws a JSONException, which the catch below logs.
            val state = Jsoup.parse(html).select("script#__UNIVERSAL_DATA_FOR_REHYDRATION__").first()?.data()
                ?: return result
            val itemStruct = JSONObject(state).getJSONObject("__DEFAULT_SCOPE__")
                .getJSONObject("webapp.video-detail").getJSONObject("itemInfo").getJSONObject("itemStruct")
            val video = itemStruct.getJSONObject("video")
            val cover = video.optString("cover", "")
            // For example width 576 and height 1024 give "576x1024"; if either is missing, the
            // text is empty.
            val resolution = if (video.has("width") && video.has("height")) "${video.getInt("width")}x${video.getInt("height")}" else ""

            val headers = JSONObject()
            headers.put("Referer", referer)
            headers.put("Cookie", cookieText.toString())
            headers.put("User-Agent", userAgent)
            val playAddr = video.optString("playAddr", "")
            val downloadAddr = video.optString("downloadAddr", "")
            if (playAddr.isNotEmpty()) {
                downloadOptions.add(
                    DownloadOption(
                        playAddr, "MP4 - No Watermark", FileCategory.VIDEO.fileType,
                        "mp4", "0KB", 0L, resolution, headers, cover
                    )
                )
            }
            // When both addresses are the same, only the no-watermark option is added.
            if (downloadAddr.isNotEmpty() && downloadAddr != playAddr) {
                downloadOptions.add(
                    DownloadOption(
                        downloadAddr, "MP4 - Watermark", FileCategory.VIDEO.fileType,
                        "mp4", "0KB", 0L, resolution, headers, cover
                    )
                )
            }
            // With neither address, the method returns before the cover is added, so a cover alone
            // never counts as success.
            if (downloadOptions.isEmpty()) return result
            if (cover.isNotEmpty()) {
                val coverPath = cover.substringBefore("?")
                // For example ".../c.heic" gives "heic", which is outside the list, so the option
                // is stored as "jpeg".
                val coverExt = coverPath.substring(coverPath.lastIndexOf(".") + 1).lowercase(Locale.ENGLISH)
                downloadOptions.add(
                    DownloadOption(
                        cover, "Video Cover Photo", FileCategory.IMAGE.fileType,
                        if (coverExt in arrayOf("jpg", "jpeg", "png", "webp")) coverExt else "jpeg",
                        "0KB", 0L, "", headers, cover
                    )
                )
            }

            // A missing id throws after the options were added, so the list can be filled while
            // isSuccess stays false.
            val id = itemStruct.getString("id")
            val author = itemStruct.optJSONObject("author")?.optString("uniqueId", "") ?: ""
            result.webId = id
            // Newlines in the description become spaces; an empty description falls back to
            // "@author id" or the id alone.
            result.title = itemStruct.optString("desc", "").trim().replace("\n", " ")
                .ifEmpty { if (author.isEmpty()) id else "@$author $id" }
            result.imageUrl = cover
            // The page gives seconds; stored as milliseconds and shown as [h:]m:ss.
            val durationMs = video.optInt("duration", 0) * 1000
            result.duration = durationMs
            // A duration of 0 gives empty text. For example 3725 s is 3725000 ms: hours 1, minutes
            // 2, seconds 5, shown as "1:2:05", and 75 s is shown as "1:15"; minutes are never
            // zero-padded.
            result.durationStr = if (durationMs <= 1) "" else {
                val hours = durationMs / 3600000
                val minutes = durationMs % 3600000 / 60000
                val seconds = durationMs % 60000 / 1000
                (if (hours > 0) "$hours:" else "") + "$minutes:" + (if (seconds < 10) "0$seconds" else "$seconds")
            }
            result.isSuccess = true
        } catch (e: Exception) {
            Timber.error(e)
        }
        return result
    }
}
