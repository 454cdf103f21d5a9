/*
 * Downloads one file over HTTP into a MediaStore row on Android Q and later, or into a plain file
 * on older versions, and can continue from bytes already stored. A call reads the stored size,
 * builds the request, tries it up to three times, and decides from the reply whether to append or
 * restart. It then copies the body in chunks, reporting total size, progress and the new
 * MediaStore row through the listener cast to DownloadUpdater. The shared id lists let other
 * threads stop the copy between chunks, and a final status always goes to onResult.
 */
package app.download

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.webkit.URLUtil
import app.config.AppConfig.PremiumPurchaseController
import app.database.entity.FileEntity
import app.download.model.DownloadStatus
import app.download.model.FileCategory
import app.media.util.MediaStoreUtils
import app.media.util.UserAgents
import kotlinx.coroutines.delay
import app.log.Timber
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.internal.connection.RealCall
import org.json.JSONObject
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Collections
import java.util.concurrent.TimeUnit
import kotlin.math.min

/**
 * Holds only the two shared stop lists, so every download in the process reads the same entries.
 */
object DownloadHelper {

    /**
     * A fileGuild added here stops that file's copy loop with CANCELLED at its next chunk, and the
     * loop removes the entry, so each entry stops one download once.
     */
    val cancelledIds = Collections.synchronizedList(mutableListOf<String>())
    /**
     * Works like cancelledIds but ends the loop with PAUSED; the stored bytes stay for a later
     * call with isResumed.
     */
    val pausedIds = Collections.synchronizedList(mutableListOf<String>())

    /**
     * Returns the final status and also passes it to onResult, once on every path through this
     * method.
     */
    suspend fun download(
        context: Context?,
        fileEntity: FileEntity,
        isResumed: Boolean,
        downloadListener: DownloadListener
    ): DownloadStatus {
        context?.let {
            try {
                // The check result is only logged; the request is still made with the same URL.
                val validurl = URLUtil.isHttpUrl(fileEntity.downloadUrl) || URLUtil.isHttpsUrl(fileEntity.downloadUrl)
                if (!validurl) {
                    Timber.debug("DownloadHelper unvalidurl = ${fileEntity.downloadUrl}")
                }
            } catch (e: Exception) {
                Timber.error(e)
            }
            var sizeDownloaded: Long = 0
            val contentResolver: ContentResolver = context.contentResolver
            var downloadStatus: DownloadStatus = DownloadStatus.FAILED
            var file: File? = null

            var uri: Uri? = null
            var bos: BufferedInputStream? = null
            var fos: FileOutputStream? = null
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // On Q and later the stored size is the size of the existing MediaStore row;
                    // with no row id yet, the download counts as starting from zero.
                    if (fileEntity.mediaStoreId > 0) {
                        val downloadUri =
                            ContentUris.withAppendedId(MediaStoreUtils.getExternalContentUri(fileEntity.fileType), fileEntity.mediaStoreId)
                        val mediaInfo = MediaStoreUtils.queryMediaInfo(context, downloadUri)
                        if (isResumed) {
                            if (mediaInfo != null) {
                                sizeDownloaded = mediaInfo.size
                            }
                        }
                    }
                } else {
                    file = File(fileEntity.filePath)
                    if (isResumed) {
                        if (file.exists()) {
                            sizeDownloaded = file.length()
                        }
                    }
                }

                // A new client is built for each call: a 10 s connect timeout, a 120 s read
                // timeout and HTTP/1.1 only.
                val builder = OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .protocols(listOf(Protocol.HTTP_1_1))
                val okHttpClient = builder.build()

                val builderRequest = Request.Builder()
                builderRequest.addHeader("Referer", "https://www.google.com")
                builderRequest.addHeader("User-Agent", UserAgents.getRandomUserAgent())
                builderRequest.addHeader("Connection", "keep-alive")
                builderRequest.addHeader("cache-control", "no-cache")
                builderRequest.url(fileEntity.downloadUrl)
                // requestHeaders is read as a JSON object of name to string value, and header()
                // replaces any default header with the same name. A parse error is logged, and
                // keys applied before it stay on the request.
                val headers = fileEntity.requestHeaders
                if (!headers.isNullOrEmpty()) {
                    try {
                        val jsonObject = JSONObject(headers)
                        val keys = jsonObject.keys()
                        while (keys.hasNext()) {
                            val key = keys.next()
                            val value = jsonObject.getString(key)
                            builderRequest.header(key, value)
                        }
                    } catch (e: Exception) {
                        Timber.error(e)
                    }
                }

                // Range is sent only when resuming with bytes stored, for example 5000 stored
                // gives bytes=5000-.
                if (isResumed) {
                    if (sizeDownloaded > 0) {
                        builderRequest.addHeader("Range", "bytes=${sizeDownloaded}-")
                    }
                }
                val greq = builderRequest.build()

                lateinit var response: Response
                var responseBody: ResponseBody? = null

                var isSuccess = false
                // Three attempts; after each failed one the thread sleeps 1500, 2000 and then 2500
                // ms, blocking rather than suspending. An exception from execute is not retried
                // and goes to the catch block.
                for (i in 0..2) {
                    val call = okHttpClient.newCall(greq) as RealCall
                    response = call.execute()
                    responseBody = response.body
                    if (response.isSuccessful && responseBody != null) {
                        isSuccess = true
                        break
                    }
                    response.close()
                    Thread.sleep(((i + 1) * 500 + 1000).toLong())
                }
                if (!isSuccess) {
                    // The finally block below reports FAILED to the listener.
                    return downloadStatus
                }
                // contentLength is -1 when the server gives no length. Example: 5000 stored and a
                // 206 of 3000 bytes give sizeTotal 8000.
                var contentLength: Long = responseBody?.contentLength() ?: 0L
                val isLengthUnknown = contentLength < 0
                var sizeTotal = if (isLengthUnknown) sizeDownloaded else sizeDownloaded + contentLength
                // Only a 206 answer continues the stored bytes. A server that ignores Range answers 200
                // with the whole file: with its length known, the file is written again from the start.
                val isRangeAnswered = response.code == 206
                if (!isRangeAnswered && !isLengthUnknown) {
                    sizeDownloaded = 0
                    sizeTotal = contentLength
                }
                // An unknown total is reported only after the copy, once the byte count is known.
                if (!isLengthUnknown) {
                    (downloadListener as DownloadUpdater).updateTotalBytes(fileEntity, sizeTotal)
                }

                bos = BufferedInputStream(responseBody?.byteStream())
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (fileEntity.mediaStoreId > 0) {
                        // Images and GIFs share the images collection, videos use the video one,
                        // and every other type goes to audio.
                        val contentUri: Uri = when (fileEntity.fileType) {
                            FileCategory.IMAGE.fileType.id -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            FileCategory.GIF.fileType.id -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            FileCategory.VIDEO.fileType.id -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            else -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        }
                        uri = ContentUris.withAppendedId(contentUri, fileEntity.mediaStoreId)
                    } else {
                        val collection = MediaStoreUtils.getMediaContentUri(fileEntity.fileType)
                        val newFileValues: ContentValues = ContentValues().apply {
                            put(MediaStore.Files.FileColumns.DISPLAY_NAME, fileEntity.fileName)
                            put(MediaStore.Files.FileColumns.RELATIVE_PATH, fileEntity.fileDirectory)
                            put(MediaStore.MediaColumns.MIME_TYPE, fileEntity.mimeType)
                            // IS_PENDING 1 keeps the new row hidden from other apps until it is
                            // cleared after the copy.
                            put(MediaStore.MediaColumns.IS_PENDING, 1)
                        }
                        uri = contentResolver.insert(collection, newFileValues)
                        if (uri != null) {
                            val mediaStoreInfos = MediaStoreUtils.queryMediaInfo(context, uri)
                            if (mediaStoreInfos == null) {
                                throw Exception(">api29 mediaStoreInfos Null Error")
                            }
                            // The new row id is kept on the entity and passed to the listener so a
                            // later resume can find the row and its size.
                            fileEntity.mediaStoreId = mediaStoreInfos.id
                            (downloadListener as DownloadUpdater).updateMediaStoreInfo(fileEntity, mediaStoreInfos)
                        } else {
                            throw Exception(">api29 Uri Null Error")
                        }
                    }
                    // Mode wa appends when resuming and w writes fresh; the stream must be a
                    // FileOutputStream because its channel is truncated below when nothing is
                    // kept.
                    fos = if (uri == null) null else contentResolver.openOutputStream(uri, if (isResumed) "wa" else "w") as FileOutputStream?
                } else {
                    val svPath = File(fileEntity.fileDirectory)
                    if (!svPath.exists()) {
                        svPath.mkdirs()
                    }
                    file = File(fileEntity.fileDirectory, fileEntity.fileName)
                    // Appends only when resuming into a non-empty file; when a 200 reply reset
                    // sizeDownloaded, the truncate below empties it anyway.
                    fos = FileOutputStream(file, isResumed && file.length() > 0)
                }
                // With nothing stored to continue, the file starts empty.
                if (sizeDownloaded == 0L) fos?.channel?.truncate(0)
                var count: Int = 0
                var i = 0
                var percentage = 0
                var progress: Int
                // Integer MiB: a 30 MiB total reports every 1 %, a 10 MiB total every 3 %.
                val minPercentage = if (sizeTotal / 1_048_576L > 20) 1 else 3
                val data = ByteArray(PremiumPurchaseController.getBufferSize())
                // With an unknown length and no Accept-Ranges header, the body is treated as the
                // whole file, so the bytes already stored are skipped.
                // A 206 answer is the rest of the file and is kept whole.
                if (isLengthUnknown) {
                    val acceptRanges = response.headers["Accept-Ranges"]
                    if (acceptRanges.isNullOrEmpty() && !isRangeAnswered) {
                        bos.skip(sizeDownloaded)
                    }
                }
                // The loop ends only on end of stream, cancel or pause. FAILED set at end of
                // stream is provisional and is settled after the loop.
                while (true) {
                    ++i
                    count = bos.read(data)
                    progress = percentage
                    if (count == -1) {
                        downloadStatus = DownloadStatus.FAILED
                        break
                    }
                    // Cancel and pause are checked after a read but before the write, so the chunk
                    // just read is dropped and not counted; a resume asks for it again.
                    if (cancelledIds.contains(fileEntity.fileGuild)) {
                        downloadStatus = DownloadStatus.CANCELLED
                        cancelledIds.remove(fileEntity.fileGuild)
                        break
                    }
                    if (pausedIds.contains(fileEntity.fileGuild)) {
                        downloadStatus = DownloadStatus.PAUSED
                        pausedIds.remove(fileEntity.fileGuild)
                        break
                    }
                    fos?.write(data, 0, count)
                    sizeDownloaded += count
                    fileEntity.downloadedSize = sizeDownloaded
                    if (!isLengthUnknown) {
                        percentage = (sizeDownloaded.toDouble() / sizeTotal * 100).toInt()
                        // && binds before ||, so an update goes out when the percentage rose by at
                        // least minPercentage, or on every chunk at 100. With a step of 3: 10 to
                        // 12 is held back, and 13 is sent.
                        if (percentage != progress && percentage - progress >= minPercentage || percentage == 100) {
                            Timber.debug("Download Progress >> ${fileEntity.fileTitle} >> $percentage")
                            (downloadListener as DownloadUpdater).updateProgress(fileEntity, min(percentage, 100))
                        } else {
                            // the percentage only advances when an update is sent
                            percentage = progress
                        }
                    } else {
                        fileEntity.downloadedSize = sizeDownloaded
                        // Every tenth chunk sends progress, which stays 0 in this branch because
                        // percentage is never computed without a length. The byte count travels in
                        // fileEntity.downloadedSize.
                        if (i % 10 == 0) {
                            (downloadListener as DownloadUpdater).updateProgress(fileEntity, min(progress, 100))
                        }
                        // sizeTotal follows the bytes read so that the final updateTotalBytes
                        // reports the real size.
                        sizeTotal = sizeDownloaded
                    }

                }

                responseBody?.close()
                // Without a length, only reaching end of stream counts as DOWNLOADED; cancel and
                // pause keep their status.
                if (isLengthUnknown) {
                    if (count == -1) {
                        downloadStatus = DownloadStatus.DOWNLOADED
                    }
                    (downloadListener as DownloadUpdater).updateTotalBytes(fileEntity, sizeTotal)
                } else if (sizeDownloaded == sizeTotal) {
                    // With a known length the bytes must match exactly, so a body that ends at
                    // 7000 of 8000 stays FAILED.
                    downloadStatus = DownloadStatus.DOWNLOADED
                }
                // IS_PENDING is cleared whatever the status, so a paused or failed partial row
                // also becomes visible.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (uri != null) {
                        val values = ContentValues().apply {
                            put(MediaStore.MediaColumns.IS_PENDING, 0)
                        }
                        contentResolver.update(uri, values, null, null)
                    }
                } else {
                    if (downloadStatus == DownloadStatus.DOWNLOADED && file != null) {
                        // The 300 ms wait happens only on older versions after a complete
                        // download.
                        delay(300L)
                    }
                }
            } catch (e: Exception) {
                // Any exception in the steps above, including a null-row error, ends here as
                // FAILED after the size and URL are logged.
                Timber.error("file >> ${fileEntity.fileSize} / ${fileEntity.downloadUrl}")
                Timber.error(e)
                downloadStatus = DownloadStatus.FAILED
            } finally {
                // Errors while flushing or closing are ignored, so onResult still runs.
                try {
                    fos?.flush()
                    fos?.close()
                    bos?.close()
                } catch (e: Exception) {
                    // failures while closing the streams are ignored
                }
                // Runs on every path after context is known, including the early return after
                // failed attempts, so the listener always gets the status this method returns.
                delay(200L)
                downloadListener.onResult(fileEntity, downloadStatus)
            }

            return downloadStatus
        }
        (downloadListener as DownloadUpdater).onResult(fileEntity, DownloadStatus.FAILED)
        // With no context, no request is made and the listener is told FAILED directly.
        return DownloadStatus.FAILED
    }


}
