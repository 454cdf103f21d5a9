/*
 * Turns a tweet page address into downloadable video options by posting it to a form endpoint on
 * the site's base URL and scraping the returned HTML. loadVideo strips the query string, sends a
 * blocking POST, reads rows of a striped table into DownloadOption entries and then fills a
 * DownloadData with the page text, a thumbnail and those options. A failure in the request or in
 * the first parse returns the initial unsuccessful DownloadData, while a failure inside one table
 * row only drops that row.
 */
package app.download.parser

import app.download.model.DownloadData
import app.download.model.DownloadOption
import app.download.model.FileCategory
import app.download.model.SiteType
import app.download.model.UrlItem
import app.download.model.WebSource
import app.media.util.UserAgents
import java.text.DecimalFormat
import java.util.Locale
import java.util.concurrent.TimeUnit
import app.log.Timber
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.select.Elements

class TwitterDownloader : VideoResolver {

    override val site = SiteType.TWDOWN.getSource()
    override val altSite: WebSource = SiteType.TWITTER.getSource()

    override suspend fun loadVideo(it: UrlItem, force: Boolean): DownloadData {
        val downloadOptions = ArrayList<DownloadOption>()
        // Starts with isSuccess false; every early return hands back this object unchanged, so
        // callers can tell failure by that flag.
        var downloadData = DownloadData(it.pageUrl, "", "", "", 0, null, downloadOptions, false)

        // drop the query string
        var pageUrl = it.pageUrl
        val idx = pageUrl.indexOf("?")
        if (idx > -1) {
            pageUrl = pageUrl.substring(0, idx)
        }
        // Writes the stripped address back into the caller's UrlItem, so the item keeps the
        // query-free form after this call.
        it.pageUrl = pageUrl

        val userName: String
        lateinit var baseDoc: Document
        lateinit var tableItems: Elements
        lateinit var twitContent: String
        try {
            userName = pageUrl.replace("https://", "").replace("http://", "")
                .split("/").first()
            val client = OkHttpClient.Builder()
                .connectTimeout(8, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build()
            val headerBuilder = Request.Builder()
                .header("User-Agent", UserAgents.getRandomUserAgent())
                .header("Referer", site.baseUrl)
                .header("cache-control", "no-cache")

            headerBuilder
                .url(site.baseUrl + "/download.php")
                .post(FormBody.Builder().apply {
                    add("URL", pageUrl)
                }.build())

            val reqB = headerBuilder.build()
            // A synchronous call; its response is closed on the failure branch and its body closed
            // after reading.
            val respMail = client.newCall(reqB).execute()

            if (!respMail.isSuccessful) {
                respMail.close()
                return downloadData
            }

            val html = respMail.body?.string()
            respMail.body?.close()

            baseDoc = Jsoup.parse(html ?: "")
            tableItems = baseDoc.select("table.table-striped tbody tr")
            // No table rows means the page offered no media, so the result stays unsuccessful.
            if (tableItems.size < 1) {
                return downloadData
            }
            // If the page has no paragraph, the index throws and the catch below returns the
            // unsuccessful result.
            twitContent = baseDoc.select("p")[0].text()

        } catch (ex: Exception) {
            Timber.error(ex)
            return downloadData
        }

        // A missing thumbnail falls back to an empty string rather than failing the whole load.
        val thumbImage = try {
            baseDoc.select("img.img-thumbnail")[0].attr("src")
        } catch (ex: Exception) {
            Timber.error(ex)
            ""
        }

        try {
            tableItems.forEachIndexed { idx, it ->
                val contType = try { it.select("th")[0].text() } catch (ex: Exception) { "" }
                // Rows whose header cell mentions mp3 are skipped, so only video and gif entries
                // become options.
                if (contType.contains("mp3")) {
                    return@forEachIndexed
                }
                try {
                    val fileExts = arrayOf("mp4", "gif")
                    // Takes the second anchor of the row; a row without one throws and is skipped
                    // by the inner catch.
                    val linkUrl = it.select("a")[1].attr("href")

                    // extension of the link without its query string
                    var fileExt = if (linkUrl != null) {
                        try {
                            var extUrl: String = linkUrl
                            val queryIdx = extUrl.indexOf("?")
                            if (queryIdx > -1) {
                                extUrl = extUrl.substring(0, queryIdx)
                            }
                            extUrl.substring(extUrl.lastIndexOf(".") + 1).lowercase(Locale.ENGLISH)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                            ""
                        }
                    } else {
                        ""
                    }
                    // Any extension other than mp4 or gif is reported as mp4.
                    if (!fileExts.contains(fileExt)) fileExt = "mp4"

                    var desc = it.select("td")[1].text()
                    if (desc.isEmpty()) desc = fileExt

                    val fileSize = 0L
                    // With fileSize fixed at 0 this gives "0KB"; at or above 1048576 bytes it
                    // would format megabytes, so 1572864 would give "1.5MB".
                    val contentSize = run {
                        if (fileSize < 1048576L) {
                            try {
                                return@run "${(fileSize / 1024).toInt()}KB"
                            } catch (ex: Exception) {
                                Timber.error(ex)
                            }
                        }
                        DecimalFormat("0.0#").format(fileSize / 1048576.0) + "MB"
                    }

                    val dl = DownloadOption(
                        linkUrl,
                        desc,
                        FileCategory.VIDEO.fileType,
                        fileExt,
                        contentSize,
                        fileSize,
                        desc
                    )
                    downloadOptions.add(dl)
                } catch (ex: Exception) {
                    Timber.error(ex)
                }
            }
        } catch (ex: Exception) {
            Timber.error(ex)
            return downloadData
        }

        downloadData.webId = userName
        // Newlines in the scraped text become spaces so the title stays on one line.
        downloadData.title = twitContent.trim().replace("\n", " ")
        downloadData.imageUrl = thumbImage
        downloadData.duration = 0

        // duration as [h:]m:ss, empty when unknown
        val durationMs = 0L
        // With durationMs at 0 the string is empty; 3725000 would trace to hours 1, minutes 2,
        // seconds 5 and give "1:2:05", since only seconds are zero-padded.
        downloadData.durationStr = if (durationMs <= 1L) {
            ""
        } else {
            val hours = (durationMs / 3600000).toInt()
            val rest = durationMs % 3600000
            val minutes = rest.toInt() / 60000
            val seconds = (rest % 60000 / 1000).toInt()
            val hoursPart = if (hours > 0) "$hours:" else ""
            hoursPart + minutes + ":" + (if (seconds < 10) "0$seconds" else seconds.toString())
        }
        downloadData.downloadOptions = downloadOptions
        // Set even when every row was skipped, so success can come with an empty option list.
        downloadData.isSuccess = true

        return downloadData
    }

}
