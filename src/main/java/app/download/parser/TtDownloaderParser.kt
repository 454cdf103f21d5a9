/*
 * Turns a TikTok page link into download options by going through the ttdownloader service.
 * loadVideo cleans the link, expands vm.tiktok.com short links and pulls out the user name and
 * video id. It then calls fetchTokenAndCookie to read the hidden form fields and cookies from the
 * service's start page, and posts them with the page link to the /req/ endpoint. Result blocks
 * marked "no watermark" become DownloadOption entries that carry Referer and Cookie headers.
 * fetchTokenAndCookie has to run before the post, because the post's form fields and Cookie header
 * come from it.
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
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import org.jsoup.select.Elements
import java.text.DecimalFormat
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

/**
 * Acts as a VideoResolver whose own site is the downloader service, with TikTok reported as the
 * alternative site.
 */
class TtDownloaderParser : VideoResolver {
    @JvmField
    val ttDownloaderSite = SiteType.TTDOWNLOADER.getSource()
    @JvmField
    val tikTokSite = SiteType.TIKTOK.getSource()

    /**
     * Always returns the DownloadData built below. Errors are logged, and isSuccess stays false
     * unless the post succeeds and yields at least one result block.
     */
    override suspend fun loadVideo(urlItem: UrlItem, force: Boolean): DownloadData {
        val downloadOptions: ArrayList<DownloadOption> = ArrayList()
        val downloadData = DownloadData(urlItem.pageUrl, "", "", "", 0, null, downloadOptions, false)
        val referer = "${ttDownloaderSite.baseUrl}/"

        var dUrl = urlItem.pageUrl
        val idndx = dUrl.indexOf("?")
        if (idndx > -1) dUrl = dUrl.substring(0, idndx)
        urlItem.pageUrl = dUrl

        try {
            // If expanding a short link fails, the method returns the empty, unsuccessful data at
            // once.
            if (urlItem.pageUrl.contains("vm.tiktok.com")) {
                urlItem.pageUrl = resolveShortUrl(urlItem.pageUrl)
            }
        } catch (e: Exception) {
            Timber.error(e)
            return downloadData
        }
        try {
            val pageUrl = urlItem.pageUrl

            // user name and video id taken from the page url
            val list = ArrayList<String>()
            try {
                val pattern = "https:\\/\\/www\\.tiktok\\.com\\/@(.*?)\\/video\\/([0-9]+)"
                val r = Pattern.compile(pattern)
                val m = r.matcher(pageUrl)
                m.find()
                // group(0) throws when find() matched nothing, which hands control to the fallback
                // below.
                m.group(0)

                list.add(m.group(1))
                list.add(m.group(2))
            } catch (e: Exception) {
                try {
                    e.printStackTrace()
                    val url = pageUrl
                    var base = url.replace("https://", "")
                        .replace("http://", "")
                        .replace(".html", "")
                    // The fallback only fills the list for m.tiktok hosts: an empty user name and
                    // the last path segment as id, so "m.tiktok.com/v/123.html" gives id "123".
                    // Other hosts leave the list empty, and list[0] then throws into the outer
                    // catch.
                    if (base.contains("m.tiktok")) {
                        val arr = base.split("/").toTypedArray()
                        list.add("")
                        list.add(arr[arr.size - 1])
                    }
                } catch (e2: Exception) {
                    Timber.error(e2)
                    return downloadData
                }
            }

            val uid = list[0]
            val vid = list[1]

            val tokens = fetchTokenAndCookie()
            val dataToken = tokens.first
            val cookies = tokens.second
            val client = OkHttpClient.Builder()
                .connectTimeout(8, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build()

            val formBody: FormBody.Builder = FormBody.Builder()
                .add("url", pageUrl)

            // Each hidden input from the start page's form is sent as a form field next to "url".
            val keys = dataToken.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                formBody.add(key, dataToken.getString(key))
            }

            // The cookies are set by hand in a header, because this client has no cookie jar.
            val request = Request.Builder()
                .url("${ttDownloaderSite.baseUrl}/req/")
                .header("User-Agent", UserAgents.getRandomUserAgent())
                .header("Referer", referer)
                .header("Cookie", cookies)
                .header("cache-control", "no-cache")
                .header("Host", "ttdownloader.com")
                .post(formBody.build())
                .build()

            val response = client.newCall(request).execute()

            if (response.isSuccessful) {
                val responseBody = response.body
                val html = responseBody?.string()

                val doc: Document = Jsoup.parse(html ?: "")

                responseBody?.close()

                val results = doc.select("div.result")

                // Without any result block, the data goes back with isSuccess still false.
                if (results.size < 1) return downloadData

                // Used as the title only when no user name is known, as in the m.tiktok fallback.
                var pageTitle = UUID.randomUUID().toString()

                if (uid.isNotEmpty()) {
                    pageTitle = "@$uid $vid"
                }

                for (result in results) {
                    try {
                        // The !! throws when a block has no div.size. The catch below then skips
                        // just that block.
                        val typeStr = result.select("div.size").first()!!.text().lowercase(Locale.ENGLISH)
                        if (!typeStr.contains("no watermark")) continue

                        var vlnk = ""
                        val links = result.select(".download-link")
                        for (link in links) {
                            if (link.hasAttr("href")) {
                                vlnk = link.attr("href")
                                break
                            }
                        }

                        val isValidUrl = URLUtil.isHttpUrl(vlnk) || URLUtil.isHttpsUrl(vlnk)

                        if (!isValidUrl) {
                            if (!vlnk.contains(ttDownloaderSite.baseUrl)) vlnk = ttDownloaderSite.baseUrl + vlnk
                            else vlnk = "https://$vlnk"
                        }

                        val validExt = arrayOf("mp4")

                        var fExt = ""
                        try {
                            var url = vlnk
                            val qry = url.indexOf("?")
                            if (qry > -1) url = url.substring(0, qry)
                            // Takes the text after the last dot of the path. Since "mp4" is the
                            // only accepted value, fileExt ends up "mp4" either way.
                            fExt = url.substring(url.lastIndexOf(".") + 1).lowercase(Locale.ENGLISH)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        val fileExt = if (validExt.contains(fExt)) fExt else "mp4"

                        val fileType = FileCategory.VIDEO.fileType

                        // Numbers options by position, so the first is "MP4 - No Watermark 01" and
                        // a tenth would end in "010".
                        val option = "MP4 - No Watermark 0" + (downloadOptions.size + 1)

                        val fileSize = 0L

                        var sizeStr = ""
                        // Sizes below 1 MiB are shown in whole KB. With fileSize fixed at 0 this
                        // gives "0KB", so the MB branch is not reached. For 3145728 bytes that
                        // branch would give "3.0MB".
                        if (fileSize < (1024 * 1024)) {
                            try {
                                sizeStr = (fileSize / 1024).toInt().toString() + "KB"
                            } catch (e: Exception) {
                                Timber.error(e)
                            }
                        }
                        if (sizeStr.isEmpty()) {
                            val df = DecimalFormat("0.0#")
                            val fsize = fileSize / (1024.0 * 1024.0)
                            sizeStr = df.format(fsize) + "MB"
                        }
                        // Sent along with each option so that the later download reuses the same
                        // Referer and Cookie.
                        val hdr = JSONObject()
                        hdr.put("Referer", referer)
                        hdr.put("Cookie", cookies)
                        downloadOptions.add(
                            DownloadOption(
                                vlnk, option, fileType, fileExt,
                                sizeStr, fileSize, "", hdr
                            )
                        )
                    } catch (e: Exception) {
                        Timber.error(e)
                    }
                }

                downloadData.webId = vid
                downloadData.title = pageTitle
                downloadData.imageUrl = ""
                downloadData.duration = 0

                // duration in milliseconds formatted as [h:]m:ss
                val duration = 0L
                var durationStr = ""
                // Only positive durations are formatted. For example, 3725000 ms gives hours 1,
                // rest 125000, minutes 2 and seconds 5, which becomes "1:02:05". With duration
                // fixed at 0, durationStr stays empty.
                if (duration > 1L) {
                    val hours = (duration / 3600000).toInt()
                    val rest = duration % 3600000
                    val minutes = rest.toInt() / 60000
                    val seconds = (rest % 60000 / 1000).toInt()
                    val hourStr = if (hours > 0) "$hours:" else ""
                    durationStr = hourStr + minutes + ":" + (if (seconds < 10) "0$seconds" else seconds.toString())
                }
                downloadData.durationStr = durationStr
                downloadData.downloadOptions = downloadOptions
                // Set only after all fields are filled, so an exception above leaves it false.
                downloadData.isSuccess = true
            }
        } catch (e: Exception) {
            Timber.error(e)
        }

        return downloadData
    }

    override val altSite: WebSource get() {
        return tikTokSite
    }

    override val site: WebSource get() {
        return ttDownloaderSite
    }

    // Loads the site's start page and returns its hidden form inputs together with the received cookies.
    fun fetchTokenAndCookie(): Pair<JSONObject, String> {
        // Filled by the cookie jar while the request runs, so it is only read after execute has
        // returned.
        val cookieText = StringBuilder()
        val cookieStore = HashMap<String, List<Cookie>>()
        val cookieJar: CookieJar = TtDownloaderCookieJar(cookieStore, cookieText)

        val client: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .cookieJar(cookieJar)
            .build()

        val request = Request.Builder()
            .header("User-Agent", UserAgents.getRandomUserAgent())
            .header("Referer", "${ttDownloaderSite.baseUrl}/")
            .header("cache-control", "no-cache")
            .url(ttDownloaderSite.baseUrl.toString())
            .build()

        val response = client.newCall(request).execute()
        val responseBody = response.body
        val html = responseBody?.string()
        val doc: Document = Jsoup.parse(html ?: "")
        responseBody?.close()

        // The !! throws when the page has no form.relative. The exception reaches loadVideo's
        // outer catch.
        val elFrm: Elements = doc.select("form.relative")
        val inputs: List<Element> = elFrm.first()!!.select("input[type='hidden']")

        val dataToken = JSONObject()
        for (input in inputs) {
            // A repeated input name keeps only the last value, since JSONObject.put replaces it.
            dataToken.put(input.attr("name"), input.attr("value"))
        }
        return Pair(dataToken, cookieText.toString())
    }

    // Keeps cookies per host and appends every received cookie to the given text.
    internal class TtDownloaderCookieJar(
        private val cookieMap: HashMap<String, List<Cookie>>,
        private val cookieText: StringBuilder,
    ) : CookieJar {
        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            // Each save replaces the host's earlier list, while cookieText keeps every cookie
            // received, redirects included.
            cookieMap[url.host] = cookies
            cookies.forEach { cookieText.append(it.toString()).append(";") }
        }

        override fun loadForRequest(url: HttpUrl): List<Cookie> {
            // An unknown host gets an empty list, so no cookies are sent to it.
            return cookieMap[url.host] ?: ArrayList()
        }
    }
}
