/*
 * Follows a short link through its redirects and returns the final address without its query
 * string. It uses a one-off OkHttp client with short timeouts and headers that give the TikTok
 * site as referrer.
 */
package app.download.parser

import app.download.model.SiteType
import app.media.util.UserAgents
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

fun resolveShortUrl(shortUrl: String): String {
    val site = SiteType.TIKTOK.getSource()
    val apiClient = OkHttpClient.Builder()
        .connectTimeout(8, java.util.concurrent.TimeUnit.SECONDS)
        .readTimeout(10, java.util.concurrent.TimeUnit.SECONDS)
        .build()
    val request = okhttp3.Request.Builder()
        .header("Referer", site.baseUrl + "/")
        .header("User-Agent", UserAgents.getRandomUserAgent())
        .header("cache-control", "no-cache")
        .url(shortUrl)
        .build()
    // This is a blocking call, and a network error propagates to the caller as an exception.
    val response = apiClient.newCall(request).execute()
    response.isSuccessful
    // 取跳转后的最终网址
    val result = response.request.url.toString()
    response.close()
    val qIndex = result.indexOf("?")
    return if (qIndex > -1) {
        result.substring(0, qIndex)
    } else {
        result
    }
}
