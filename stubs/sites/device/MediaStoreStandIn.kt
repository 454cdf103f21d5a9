// Stands in for the device's media store (Android's MediaProvider, authority "media"), which
// Robolectric does not have. Like the real one it keeps one row per file in the images, video and
// audio collections, with the "external" and "external_primary" volumes seeing the same rows:
// insert makes a row and an empty file at <external storage>/<relative_path>/<_display_name>,
// openFile opens that file in the mode asked ("w" truncates, "wa" appends), query answers a row by
// its id or the rows of a collection matching "<column>=?" selections (_size is the file's length),
// update changes the row (a new _display_name renames the file) and delete removes rows and files.
// Media metadata (duration, resolution, width, height) is not read from the bytes: it stays null.
// AppRun registers it for each start with register().
package device

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import org.robolectric.Robolectric
import java.io.File
import java.io.FileNotFoundException

class MediaStoreStandIn : ContentProvider() {

    private class Row(val id: Long, val collection: String, val values: ContentValues) {
        val file: File
            get() = File(File(Environment.getExternalStorageDirectory(), values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) ?: ""),
                values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) ?: "file$id")
    }

    private val rows = linkedMapOf<Long, Row>()
    private var nextId = 1000L

    override fun onCreate() = true

    /** content://media/<volume>/<images|video|audio>/media[/<id>]: the collection and the id or null. */
    private fun parse(uri: Uri): Pair<String, Long?> {
        val segments = uri.pathSegments
        val id = if (segments.size >= 4) segments[3].toLongOrNull() else null
        return (segments.getOrNull(1) ?: "") to id
    }

    private fun matching(uri: Uri, selection: String?, args: Array<out String>?): List<Row> {
        val (collection, id) = parse(uri)
        val columns = selection?.split(Regex("(?i)\\s+and\\s+"))?.map { it.substringBefore('=').trim() } ?: emptyList()
        return rows.values.filter { row ->
            row.collection == collection && (id == null || row.id == id) &&
                columns.withIndex().all { (i, column) -> column(row, column)?.toString() == args?.getOrNull(i) }
        }
    }

    private fun column(row: Row, name: String): Any? = when (name) {
        MediaStore.MediaColumns._ID -> row.id
        MediaStore.MediaColumns.SIZE -> row.file.length()
        MediaStore.MediaColumns.DATA -> row.file.absolutePath
        else -> row.values.get(name)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = Row(nextId++, parse(uri).first, ContentValues(values ?: ContentValues()))
        row.file.parentFile?.mkdirs()
        row.file.createNewFile()
        rows[row.id] = row
        return ContentUris.withAppendedId(uri, row.id)
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val names = projection ?: arrayOf(
            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.IS_PENDING, MediaStore.MediaColumns.DURATION, MediaStore.MediaColumns.RESOLUTION,
            MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT)
        val cursor = MatrixCursor(names)
        matching(uri, selection, selectionArgs).forEach { row -> cursor.addRow(names.map { column(row, it) }) }
        return cursor
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        val found = matching(uri, selection, selectionArgs)
        found.forEach { row ->
            val old = row.file
            row.values.putAll(values ?: ContentValues())
            if (old != row.file && old.exists()) {
                row.file.parentFile?.mkdirs()
                old.renameTo(row.file)
            }
        }
        return found.size
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val found = matching(uri, selection, selectionArgs)
        found.forEach { row ->
            row.file.delete()
            rows.remove(row.id)
        }
        return found.size
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val row = matching(uri, null, null).firstOrNull() ?: throw FileNotFoundException("No media row for $uri")
        return ParcelFileDescriptor.open(row.file, ParcelFileDescriptor.parseMode(mode))
    }

    override fun getType(uri: Uri): String? = matching(uri, null, null).firstOrNull()?.values?.getAsString(MediaStore.MediaColumns.MIME_TYPE)

    companion object {
        /** Makes this the media store of the running test's application. */
        @JvmStatic
        fun register(): MediaStoreStandIn = Robolectric.setupContentProvider(MediaStoreStandIn::class.java, MediaStore.AUTHORITY)
    }
}
