/*
 * Maps a numeric file-category id to a MediaStore collection URI and reads one media row into a
 * MediaStoreInfo. A lookup can match a file path against the DATA column, or it can query a
 * content URI directly. Both lookups read the first row's id, size and display name. They make a
 * best-effort read of resolution and duration, where any failure becomes "" or 0. A null or empty
 * cursor gives null.
 */
package app.media.util

import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import app.download.model.FileCategory
import app.download.model.MediaStoreInfo

object MediaStoreUtils {


    /**
     * Below API 29 this uses the legacy external URIs, and from 29 the primary-volume collections.
     * GIF shares the image collection, and any id that is not video, image or GIF falls through to
     * audio.
     */
    fun getMediaContentUri(type: Int): Uri {
        if (Build.VERSION.SDK_INT < 29) {
            return if (type == FileCategory.VIDEO.fileType.id)
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            else if (type == FileCategory.IMAGE.fileType.id)
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            else if (type == FileCategory.GIF.fileType.id)
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            else
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        }

        return if (type == FileCategory.VIDEO.fileType.id)
            MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        else if (type == FileCategory.IMAGE.fileType.id)
            MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        else if (type == FileCategory.GIF.fileType.id)
            MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        else
            MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
    }

    /**
     * Always returns the legacy external URIs regardless of API level, with the same category
     * mapping as above.
     */
    fun getExternalContentUri(type: Int): Uri {

        return if (type == FileCategory.IMAGE.fileType.id)
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        else if (type == FileCategory.GIF.fileType.id)
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        else if (type == FileCategory.VIDEO.fileType.id)
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        else
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
    }

    /**
     * Only a row whose DATA column equals filePath exactly matches.
     */
    fun queryMediaInfoByPath(context: Context, filePath: String, type: Int): MediaStoreInfo? {

        val selection: String = MediaStore.MediaColumns.DATA + "=?"

        context.contentResolver.query(getExternalContentUri(type), null, selection, arrayOf(filePath), null)?.also { cursor ->

            if (cursor.count < 1)
                return null

            cursor.moveToFirst()

            val id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
            val size = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE))
            val title = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)) ?: ""

            // Resolution is read only for video, image and GIF. A null "resolution" value gives ""
            // without trying width and height. Only an exception falls back to width and height,
            // for example 1920 and 1080 give "1920x1080". If that also throws, the result is "".
            val resolution: String = if (type in arrayOf(FileCategory.VIDEO.fileType.id, FileCategory.IMAGE.fileType.id, FileCategory.GIF.fileType.id)) try {
                cursor.getString(cursor.getColumnIndex("resolution")) ?: ""
            }
            catch (_: Exception) {
                try {
                    "${cursor.getString(cursor.getColumnIndex("width"))}x${cursor.getString(cursor.getColumnIndex("height"))}"
                }
                catch (_: Exception) {
                    ""
                }
            }
            else ""

            // Duration is read only for video and audio, and any exception yields 0.
            val duration: Int = if (type in arrayOf(FileCategory.VIDEO.fileType.id, FileCategory.AUDIO.fileType.id)) try {
                cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.DURATION))
            }
            catch (ignored: Exception) { 0 } else 0

            val result = MediaStoreInfo(id, size, title, duration, resolution)

            cursor.close()

            return result
        }

        // Reached only when the resolver returns a null cursor.
        return null
    }

    /**
     * Unlike the path lookup, this applies no category filter, so resolution and duration are
     * tried for any URI.
     */
    fun queryMediaInfo(context: Context, uri: Uri): MediaStoreInfo? {

        context.contentResolver.query(uri, null, null, null,null)?.also { cursor ->

            if (cursor.count < 1)
                return null

            cursor.moveToFirst()

            // A null "resolution" value gives "". Only an exception falls back to width and
            // height.
            val resolution: String = try {
                cursor.getString(cursor.getColumnIndex("resolution")) ?: ""
            }
            catch (_: Exception) {
                try {
                    "${cursor.getString(cursor.getColumnIndex("width"))}x${cursor.getString(cursor.getColumnIndex("height"))}"
                }
                catch (_: Exception) {
                    ""
                }
            }

            val duration: Int = try {
                cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.DURATION))
            }
            catch (ignored: Exception) { 0 }

            val id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
            val size = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE))
            val title = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)) ?: ""

            val result = MediaStoreInfo(id, size, title, duration,  resolution)

            cursor.close()

            return result
        }

        return null
    }
}
