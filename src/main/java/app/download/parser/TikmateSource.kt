/*
 * Builds the download choices for a TikTok link with a single request to the tikmate service.
 * loadVideo drops the link's query, swaps a vm.tiktok.com link for what resolveShortUrl returns,
 * posts the link to "/api/lookup", and turns the id and token of the JSON answer into an HD and a
 * normal MP4 option, plus a cover option when a cover is given. Any exception is logged and the
 * result comes back with isSuccess false, so callers test that flag.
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
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * TikTok links without watermark through the tikmate service: a lookup POST answers with the
 * video's id and a download token, from which the HD and the normal file links are built.
 */
class TikmateSource : VideoResolver {

    override val site: WebSource = SiteType.TIKMATE.getSource()
    override val altSite: WebSource = SiteType.TIKTOK.getSource()

    override suspend fun loadVideo(item: UrlItem, fast: Boolean): DownloadData {
        val downloadOptions = ArrayList<DownloadOption>()
        // The result starts empty and unsuccessful and holds the same downloadOptions list, so
        // options added below show up in it without reassignment.
        val result = DownloadData(item.pageUrl, "", "", "", 0, null, downloadOptions, false)
        val referer = "${site.baseUrl}/"

        // The query string is dropped and the trimmed URL is written back into the item.
        val url = item.pageUrl
        val firstQ = url.indexOf("?")
        // For example ".../video/123?lang=en" becomes ".../video/123"; with no "?" indexOf gives
        // -1 and the URL is kept whole.
        item.pageUrl = if (firstQ > -1) url.substring(0, firstQ) else url

        try {
            if (item.pageUrl.contains("vm.tiktok.com")) {
                item.pageUrl = resolveShortUrl(item.pageUrl)
            }
            val client = OkHttpClient.Builder()
                .connectTimeout(8, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build()
            val response = client.newCall(
                Request.Builder()
                    .addHeader("User-Agent", UserAgents.getRandomUserAgent())
                    .addHeader("Referer", referer)
                    .addHeader("cache-control", "no-cache")
                    .url("${site.baseUrl}/api/lookup")
                    .post(FormBody.Builder().add("url", item.pageUrl).build())
                    .build()
            ).execute()
            // The body is read before close; the status is still readable afterwards, and a
            // non-2xx answer or a missing body returns the unsuccessful result.
            val body = response.body?.string()
            response.close()
            if (!response.isSuccessful || body == null) return result

            // {"success":true,"id":"<video id>","token":"<token>","author_id":"<user>",
            //  "author_name":"<name>","cover":"<image url>"}
            val json = JSONObject(body)
            // A missing "success" counts as false; a missing id or token makes getString throw a
            // JSONException, which the catch below logs.
            if (!json.optBoolean("success", false)) return result
            val id = json.getString("id")
            val token = json.getString("token")
            val cover = json.optString("cover", "")

            // One headers object is shared by both video options; the cover option gets an empty
            // one.
            val headers = JSONObject().put("Referer", referer)
            // For example token "abc" and id "123" give ".../download/abc/123.mp4", and the HD
            // option appends "?hd=1".
            val fileLink = "${site.baseUrl}/download/$token/$id.mp4"
            downloadOptions.add(
                DownloadOption(
                    "$fileLink?hd=1", "MP4 - No Watermark HD", FileCategory.VIDEO.fileType,
                    "mp4", "0KB", 0L, "HD", headers, cover
                )
            )
            downloadOptions.add(
                DownloadOption(
                    fileLink, "MP4 - No Watermark", FileCategory.VIDEO.fileType,
                    "mp4", "0KB", 0L, "", headers, cover
                )
            )
            if (cover.isNotEmpty()) {
                downloadOptions.add(
                    DownloadOption(
                        cover, "Video Cover Photo", FileCategory.IMAGE.fileType,
                        fileExtension(cover), "0KB", 0L, "", JSONObject(), cover
                    )
                )
            }

            val author = json.optString("author_id", "")
            result.webId = id
            // The title is author_name, else "@author id", else the id alone; author_id "bob" and
            // id "123" with no author_name give "@bob 123".
            result.title = json.optString("author_name", "").ifEmpty { if (author.isEmpty()) id else "@$author $id" }
            result.imageUrl = cover
            // This answer has no length, so the duration stays 0 with an empty text.
            result.duration = 0
            result.durationStr = ""
            result.isSuccess = true
        } catch (e: Exception) {
            Timber.error(e)
        }
        return result
    }

    // Lower-cased text after the last dot of the URL path, e.g. ".../c.JPEG?x=1" gives "jpeg".
    private fun fileExtension(url: String): String {
        val path = url.substringBefore("?")
        return path.substring(path.lastIndexOf(".") + 1).lowercase(Locale.ENGLISH)
    }
}
