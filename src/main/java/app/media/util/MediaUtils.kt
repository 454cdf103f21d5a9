/*
 * Formats sizes and durations for display, trims query strings and asks a server for a file's size
 * with a HEAD request; the functions are independent and share no state.
 */
package app.media.util

import android.os.Build
import java.text.DecimalFormat
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.internal.headersContentLength
import app.log.Timber

object MediaUtils {
/**
 * Below 1 MiB the size is shown as whole kilobytes, truncated, so 1536 bytes gives "1KB". Larger
 * sizes use megabytes with one or two decimals, so 1572864 gives "1.5MB" (the decimal separator
 * follows the default locale).
 */
fun formatFileSize(size: Long): String {
    if (size < 1024 * 1024) {
        try {
            val result2 = (size / 1024).toInt()
            return result2.toString() + "KB"
        } catch (e: Exception) {
            Timber.error(e)
        }
    }
    val result1 = (size / (1024.0 * 1024.0)).toString()
    return DecimalFormat("0.0#").format(result1.toDouble()) + "MB"

}

fun stripUrlQuery(url: String ): String {
    val pos = url.indexOf("?")
    return if (pos > -1) {
        url.substring(0, pos)
    } else url
}

/**
 * Sends a HEAD request with 3-second timeouts and returns Content-Length. The result is -1 when
 * the header is missing, the response fails or any error is thrown.
 */
fun getContentLength(url: String, referer: String?, cookie: String?): Long {
    var result: Long = -1
    try {
        val client = OkHttpClient.Builder()
            .connectTimeout(3, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.SECONDS)
            .build()

        val request = Request.Builder()
            .addHeader("Referer", if (referer.isNullOrEmpty()) "https://google.com" else referer)
            .addHeader(
                "User-Agent", UserAgents.getRandomUserAgent()
            )
            .addHeader("Connection", "keep-alive")
            .method("HEAD", null)
            .url(url)


        if (!cookie.isNullOrEmpty()) {
            request.addHeader("Cookie", cookie)
        }

        val call = client.newCall(request.build())
        val resp = call.execute()
        if (resp.isSuccessful) {
            result = resp.headersContentLength()
        }
        resp.close()
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return result

}

fun isLegacyStorage(): Boolean {
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
}

/**
 * Takes milliseconds and pads only the seconds: 3725000 gives "1:2:05" and 65000 gives "1:05".
 * Values of 1 or less give an empty string.
 */
fun formatDuration(duration: Int): String {
    if (duration <= 1) {
        return ""
    }

    val hrs = (duration / (1000 * 60 * 60)).toInt()
    var min = (duration % (1000 * 60 * 60)).toInt()
    val sec = (min % (1000 * 60) / 1000).toInt()
    min /= 1000 * 60

    var result = ""

    if (hrs > 0) {
        result += "$hrs:"
    }

    result += "$min:"

    result += if (sec < 10) {
        "0$sec"
    } else {
        sec.toString()
    }

    return result
}
}
