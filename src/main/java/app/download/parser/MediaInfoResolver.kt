/*
 * Turns a shared video page URL into download options by posting the cleaned URL to the site's
 * action.php endpoint and scraping the HTML it returns with Jsoup. loadVideo trims the query,
 * passes short links to resolveShortUrl, and pulls the author and video id from the URL. It then
 * adds one DownloadOption per scraped link and one for the cover image. Every exit returns the
 * DownloadData built at the start, and its isSuccess becomes true only at the end of the main
 * path.
 */
package app.download.parser

import android.webkit.URLUtil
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
import org.jsoup.Jsoup
import java.text.DecimalFormat
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

class MediaInfoResolver : VideoResolver {

    /**
     * The base URL of site builds the Referer, the POST endpoint and the prefix for relative
     * download links.
     */
    override val site: WebSource = SiteType.SNAPTIK.getSource()
    override val altSite: WebSource = SiteType.TIKTOK.getSource()

    override suspend fun loadVideo(
        item: UrlItem,
        includeImages: Boolean
    ): DownloadData {
        // The result keeps this list, so options added before a failure are still returned
        val downloadOptions = ArrayList<DownloadOption>()
        // Starts with isSuccess false, so every early return reports failure.
        val result = DownloadData(item.pageUrl, "", "", "", 0, null, downloadOptions, false)
        val referer = "${site.baseUrl}/"

        val url = item.pageUrl
        val firstQ = url.indexOf("?")
        // Writes back to the caller's item, so "…/video/1?lang=en" stays stored as "…/video/1"
        // even when loading fails.
        item.pageUrl = if (firstQ > -1) url.substring(0, firstQ) else url

        try {
            val client = OkHttpClient.Builder()
                .connectTimeout(8, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build()

            if (item.pageUrl.contains("vm.tiktok.com")) {
                item.pageUrl = resolveShortUrl(item.pageUrl)
            }

            val cleanedPageUrl = item.pageUrl
            val tt: MutableList<String> = ArrayList()
            try {
                val videoPattern =
                    Pattern.compile("https:\\/\\/www\\.tiktok\\.com\\/@(.*?)\\/video\\/([0-9]+)")
                val m = videoPattern.matcher(cleanedPageUrl)
                // If find() fails, group(0) throws IllegalStateException, which sends control to
                // the fallback parser below.
                m.find()
                m.group(0)
                val author = m.group(1)
                val videoId = m.group(2)
                tt.add(author)
                tt.add(videoId)
            } catch (ee: Exception) {
                try {
                    ee.printStackTrace()
                    val usernameVideoIdStr = cleanedPageUrl
                        .replace("https://", "")
                        .replace("http://", "")
                        .replace(".html", "")

                    // Only this host form fills tt, with an empty author and the last path segment
                    // as id; otherwise tt stays empty, tt[0] throws, and the outer catch returns
                    // the failed result.
                    if (usernameVideoIdStr.contains("m.tiktok")) {
                        val split = usernameVideoIdStr.split("/")
                        tt.add("")
                        tt.add(split.last())
                    }
                } catch (e: Exception) {
                    Timber.error(e)
                    return result
                }
            }
            val author = tt[0]
            val webId = tt[1]

            val step1 = client.newCall(
                Request.Builder()
                    .addHeader(
                        "User-Agent",
                        UserAgents.getRandomUserAgent()
                    )
                    .addHeader(
                        "Referer",
                        referer
                    )
                    .addHeader("cache-control", "no-cache")
                    .url(site.baseUrl.toString() + "/action.php")
                    .post(
                        FormBody.Builder()
                            .add("url", cleanedPageUrl)
                            .build()
                    )
                    .build()
            ).execute()
            if (!step1.isSuccessful) {
                step1.close()
                return result
            }

            // Wrapping the body in a div gives the returned fragment a single root for the
            // selectors below.
            val doc = Jsoup.parse("<div>${step1.body?.string()}</div>")
            step1.body?.close()
            var downloadLinks =
                doc.select(".zhay .zhay-right div.abuttons a.abutton")
            // With no download anchors there is nothing to offer, so the failed result is
            // returned.
            if (downloadLinks.size < 1) {
                return result
            }

            var cover = ""
            // A title is required: if the span is missing, the index throws and loading fails,
            // while a missing cover below only leaves it empty.
            val title: String = try {
                doc.select(".zhay .zhay-middle.center p span")[0].text()
            } catch (e: Exception) {
                Timber.error(e)
                return result
            }

            try {
                cover = doc.select(".zhay .zhay-left img")[0].attr("src")
            } catch (e: Exception) {
                Timber.error(e)
            }
            // This loop variable shadows the item parameter. A bad link is logged and skipped, and
            // the others are still added.
            for (item in downloadLinks) {
                try {
                    val qualityNumber = item.select("span span")[0].text()
                    var href = item.attr("href")
                    // Relative links are completed with the site's base URL
                    if (!URLUtil.isHttpUrl(href) && !URLUtil.isHttpsUrl(href)) {
                        href = if (!href.contains(site.baseUrl)) {
                            "${site.baseUrl}$href"
                        } else {
                            "https://$href"
                        }
                    }

                    val fileType: String = try {
                        var path = href
                        val indexQuery = path.indexOf("?")
                        if (indexQuery > -1) {
                            path = path.substring(0, indexQuery)
                        }
                        val index = path.lastIndexOf(".")
                        path.substring(index + 1)
                            .lowercase(Locale.ENGLISH)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ""
                    }
                    val supportedTypes = arrayOf("mp4", "gif")
                    // Any extension outside mp4 and gif, including an empty one, is stored as mp4.
                    val realFileType = if (supportedTypes.contains(fileType)) {
                        fileType
                    } else {
                        "mp4"
                    }

                    // The size is not known here
                    val contentLength: Long = 0
                    val MB_value = 1048576L
                    // Sizes of 1 MiB or more are shown in MB with one or two decimals, so 1572864
                    // gives "1.5MB". Smaller sizes are whole KB, so the 0 used here gives "0KB".
                    val fileSize = if (contentLength.compareTo(MB_value) >= 0) {
                        val contentSizeLong = DecimalFormat("0.0#")
                            .format(contentLength.toDouble() / MB_value)
                        "${contentSizeLong}MB"
                    } else {
                        val kb: Int = (contentLength / 1024).toInt()
                        "${kb}KB"
                    }

                    val option = DownloadOption(
                        downloadUrl = href,
                        label = "MP4 - No Watermark 0${downloadOptions.size + 1}",
                        fileType = FileCategory.VIDEO.fileType,
                        fileExt = realFileType,
                        fileSizeStr = fileSize,
                        fileSize = contentLength,
                        resolution = qualityNumber
                    )
                    downloadOptions.add(option)
                } catch (e: Exception) {
                    Timber.error(e)
                }
            }
            // The cover option is added even when cover is empty, with an empty URL and extension.
            try {
                val contentLength: Long = 0
                val MB_value = 1048576L
                val fileSize = if (contentLength.compareTo(MB_value) >= 0) {
                    val contentSizeLong = DecimalFormat("0.0#")
                        .format(contentLength.toDouble() / MB_value)
                    "${contentSizeLong}MB"
                } else {
                    val kb: Int = (contentLength / 1024).toInt()
                    "${kb}KB"
                }
                val imgType = FileCategory.IMAGE.fileType
                // Uses the same extension rule as the video links but with no mp4 fallback, so
                // "…/c.jpeg?x" gives "jpeg".
                val imgExt = try {
                    var coverPath = cover
                    val indexQuery = coverPath.indexOf("?")
                    if (indexQuery > -1) {
                        coverPath = coverPath.substring(0, indexQuery)
                    }
                    val index = coverPath.lastIndexOf(".")
                    coverPath.substring(index + 1)
                        .lowercase(Locale.ENGLISH)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ""
                }
                val option = DownloadOption(
                    downloadUrl = cover,
                    label = "Video Cover Photo",
                    fileType = imgType,
                    fileExt = imgExt,
                    fileSizeStr = fileSize,
                    fileSize = contentLength,
                    resolution = ""
                )
                downloadOptions.add(option)
            } catch (e: Exception) {
                Timber.error(e)
            }
            // The result fields are filled only after parsing has succeeded, so failed paths keep
            // the empty placeholders.
            result.webId = webId
            result.title = title
            result.imageUrl = cover
            result.duration = 0
            // Duration in milliseconds formatted as [h:]m:ss, empty when unknown
            val durationMs = 0L
            // Values of 1 ms or less give an empty string. For example, 3725000 gives hours 1,
            // remainder 125000, minutes 2 and seconds 5, which is "1:2:05": only the seconds are
            // zero-padded.
            result.durationStr = if (durationMs <= 1L) {
                ""
            } else {
                val hours = (durationMs / 3600000).toInt()
                val remainder = durationMs % 3600000
                val minutes = remainder.toInt() / 60000
                val seconds = (remainder % 60000 / 1000).toInt()
                val hoursStr = if (hours > 0) "$hours:" else ""
                "$hoursStr$minutes:${if (seconds < 10) "0$seconds" else seconds.toString()}"
            }
            result.downloadOptions = downloadOptions
            // This is the only place success is set. Any exception before it lands in the outer
            // catch and returns the result still marked failed.
            result.isSuccess = true
            return result
        } catch (e: Exception) {
            Timber.error(e)
            return result
        }
    }
}
