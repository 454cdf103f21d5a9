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
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.jsoup.Jsoup
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * TikTok links through the musicallydown service: its start page gives a form whose text input
 * takes the link and whose hidden inputs are posted back with the page's cookies to "/download";
 * the answer page lists the file links.
 */
class VideoLinkResolver : VideoResolver {

    override val site: WebSource = SiteType.MUSICALLYDOWN.getSource()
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
            // The cookies of the start page are sent with the form and stored with each option.
            val cookieText = StringBuilder()
            val client = cookieKeepingClient(cookieText)
            val userAgent = UserAgents.getRandomUserAgent()

            val startPage = client.newCall(
                Request.Builder()
                    .addHeader("User-Agent", userAgent)
                    .addHeader("Referer", referer)
                    .addHeader("cache-control", "no-cache")
                    .url(referer)
                    .build()
            ).execute()
            val startHtml = startPage.body?.string()
            startPage.close()
            if (!startPage.isSuccessful || startHtml == null) return result

            // The text input's name changes per visit: it carries the link; hidden inputs go back as they are.
            val form = Jsoup.parse(startHtml).select("form").first() ?: return result
            val formBody = FormBody.Builder()
            for (input in form.select("input[name]")) {
                if (input.attr("type") == "hidden") formBody.add(input.attr("name"), input.attr("value"))
                else if (input.attr("type") == "text") formBody.add(input.attr("name"), item.pageUrl)
            }
            val action = form.attr("action").ifEmpty { "/download" }

            val response = client.newCall(
                Request.Builder()
                    .addHeader("User-Agent", userAgent)
                    .addHeader("Referer", referer)
                    .addHeader("cache-control", "no-cache")
                    .url(if (URLUtil.isHttpsUrl(action) || URLUtil.isHttpUrl(action)) action else site.baseUrl + action)
                    .post(formBody.build())
                    .build()
            ).execute()
            val html = response.body?.string()
            response.close()
            if (!response.isSuccessful || html == null) return result

            val doc = Jsoup.parse(html)
            val cover = doc.select("div.video-header").attr("style")
                .substringAfter("url(", "").substringBefore(")").trim('\'', '"', ' ')
            val headers = JSONObject()
            headers.put("Referer", referer)
            headers.put("Cookie", cookieText.toString())
            for (link in doc.select("a.download[href]")) {
                val href = link.attr("href")
                val label = link.text().trim()
                // Only the video files are offered; the mp3 link is skipped.
                if (!URLUtil.isHttpsUrl(href) && !URLUtil.isHttpUrl(href)) continue
                if (label.lowercase(Locale.ENGLISH).contains("mp3")) continue
                downloadOptions.add(
                    DownloadOption(
                        href, label.ifEmpty { "MP4 - No Watermark 0${downloadOptions.size + 1}" },
                        FileCategory.VIDEO.fileType, "mp4", "0KB", 0L, "", headers, cover
                    )
                )
            }
            if (downloadOptions.isEmpty()) return result
            if (cover.isNotEmpty()) {
                val coverPath = cover.substringBefore("?")
                downloadOptions.add(
                    DownloadOption(
                        cover, "Video Cover Photo", FileCategory.IMAGE.fileType,
                        coverPath.substring(coverPath.lastIndexOf(".") + 1).lowercase(Locale.ENGLISH),
                        "0KB", 0L, "", JSONObject(), cover
                    )
                )
            }

            // The answer names the author in its heading; the video id is the link's last segment.
            result.webId = item.pageUrl.trimEnd('/').substringAfterLast("/")
            result.title = doc.select("h2.white-text").text().trim().ifEmpty { result.webId ?: "" }
            result.imageUrl = cover
            result.duration = 0
            result.durationStr = ""
            result.isSuccess = true
        } catch (e: Exception) {
            Timber.error(e)
        }
        return result
    }
}

/**
 * A client that keeps each host's cookies for the requests after it and writes every cookie it
 * receives into [cookieText] as "name=value;", the Cookie header the file host wants back.
 */
internal fun cookieKeepingClient(cookieText: StringBuilder): OkHttpClient {
    val cookieStore = HashMap<String, List<Cookie>>()
    return OkHttpClient.Builder()
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .cookieJar(object : CookieJar {
            override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
                cookieStore[url.host] = cookies
                cookies.forEach { cookieText.append(it.name).append("=").append(it.value).append(";") }
            }

            override fun loadForRequest(url: HttpUrl): List<Cookie> = cookieStore[url.host] ?: ArrayList()
        })
        .build()
}
