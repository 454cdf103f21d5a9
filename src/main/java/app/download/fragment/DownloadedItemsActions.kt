/*
 * Carries out the actions of one row of the downloaded lists, each handed the row's FileEntity.
 * Moving a file to or from the private folder runs in the fragment's coroutine scope: the bytes
 * are copied, the source is removed, the row is saved through fileDao and both lists are refreshed
 * over EventBus. contentUri and openFile choose between path access and MediaStore access from
 * isPrivate and the SDK level, so every action that reads or shares a file depends on isPrivate,
 * filePath and mediaStoreId being kept in step.
 */
package app.download.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import app.config.AppConfig
import app.database.entity.FileEntity
import app.download.model.EventRefreshDownloadedList
import app.download.model.EventSetUrlAndExtract
import app.downloads.listeners.DownloadListAdapter
import app.log.Timber
import app.media.util.FirebaseAnalyticsLogger
import app.media.util.MediaHelper
import app.media.util.MediaStoreUtils
import app.media.util.MediaUtils
import app.ui.binding.LinearEditBinding
import java.io.File
import java.io.InputStream
import java.text.DateFormat
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.MainActivity

/**
 * The row actions of the downloaded list (and of the private folder's list). Files of the private
 * folder live in the app's own storage, "private" under filesDir, and are reached by path; the
 * others are MediaStore rows from Android 10 on, and paths before.
 */
class DownloadedItemsActions(private val fragment: DownloadedItemsFragment) : DownloadListAdapter.ItemActionListener {

    override fun onShare(item: FileEntity, pos: Int) {
        val activity = fragment.requireActivity()
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = item.mimeType
        intent.putExtra(Intent.EXTRA_STREAM, contentUri(activity, item))
        // The chooser's target gets read access to the FileProvider or MediaStore uri only through
        // this grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.fragment_share_title)))
        FirebaseAnalyticsLogger.logEvent("shareFile")
    }

    /** Copies the file into the private folder, removes the public one and marks the row private. */
    override fun onMoveToPrivate(item: FileEntity, pos: Int) {
        val activity = fragment.requireActivity()
        val context = activity.applicationContext
        fragment.scope.launch {
            try {
                val privateDir = File(context.filesDir, "private")
                privateDir.mkdirs()
                // The private copy keeps the row's file name, so a private file of the same name
                // is overwritten by the new output stream.
                val privateFile = File(privateDir, item.fileName)
                // Both streams are closed by use even when the copy throws.
                openFile(context, item).use { input -> privateFile.outputStream().use { input.copyTo(it) } }
                // The public file is removed only after the copy finished; a failed copy throws
                // before this step, leaving the public file and the row unchanged.
                MediaHelper.deleteFileEntity(activity, item)
                // From here the row points at the private path; isPrivate 1 makes contentUri and
                // openFile use that path, and mediaStoreId -1 marks it as having no MediaStore
                // row.
                item.filePath = privateFile.absolutePath
                item.isPrivate = 1
                item.mediaStoreId = -1
                fragment.fileDao.update(item)
                // The row leaves one list and joins the other, so lists 0 and 1 are both
                // refreshed.
                EventBus.getDefault().post(EventRefreshDownloadedList(0))
                EventBus.getDefault().post(EventRefreshDownloadedList(1))
                FirebaseAnalyticsLogger.logEvent("moveFileToPrivate")
            } catch (e: Exception) {
                Timber.error(e)
            }
        }
    }

    override fun onRename(item: FileEntity, pos: Int) {
        val activity = fragment.requireActivity()
        val fileName = item.fileName
        val content = LinearEditBinding.inflate(activity.layoutInflater)
        val inputView = content.editText
        // The extension is edited apart: "clip.mp4" puts "clip" in the field and passes "mp4" on,
        // and "clip" with no dot puts "clip" in the field and passes "".
        inputView.setText(fileName.substringBeforeLast('.'))
        // Path and uri are handed to RenameClickListener in ObjectRef holders rather than as plain
        // values.
        val pathRef = Ref.ObjectRef<File>()
        pathRef.element = File(item.filePath)
        val uriRef = Ref.ObjectRef<Uri>()
        uriRef.element = ContentUris.withAppendedId(MediaStoreUtils.getExternalContentUri(item.fileType), item.mediaStoreId)
        val listener = RenameClickListener(inputView, fragment, fileName.substringAfterLast('.', ""), item, pathRef, uriRef, pos)
        // One listener serves both OK and Cancel.
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.fragment_rename_title)
            .setView(content.rootView)
            .setPositiveButton(R.string.ok, listener)
            .setNegativeButton(R.string.cancel, listener)
            .create()
        // Set before show, so it runs as soon as the dialog appears.
        dialog.setOnShowListener(ShowKeyboardListener(inputView))
        dialog.show()
    }

    override fun onShowInfo(item: FileEntity, pos: Int) {
        val activity = fragment.requireActivity()
        // Name, readable size, insert date in the default locale's date-time format, and path.
        val message = activity.getString(
            R.string.fragment_file_info_message,
            item.fileName,
            MediaUtils.formatFileSize(item.fileSize),
            DateFormat.getDateTimeInstance().format(item.insertDate),
            item.filePath
        )
        AlertDialog.Builder(activity)
            .setTitle(item.fileTitle)
            .setMessage(message)
            .setPositiveButton(R.string.ok, null)
            .show()
        FirebaseAnalyticsLogger.logEvent("showFileInfo")
    }

    override fun onDelete(item: FileEntity, pos: Int) {
        val activity = fragment.requireActivity()
        // The row is removed from the database and the list reloaded only when the file itself was
        // deleted; otherwise nothing changes and no event is logged.
        if (MediaHelper.deleteFileEntity(activity, item)) {
            fragment.scope.launch {
                fragment.fileDao.delete(item)
                fragment.loadFiles(true)
            }
            FirebaseAnalyticsLogger.logEvent("deleteFile")
        }
    }

    /** Copies the private file back to the public folder of its type and lists it there again. */
    override fun onUnlockFile(item: FileEntity, pos: Int) {
        val context = fragment.requireActivity().applicationContext
        fragment.scope.launch {
            try {
                val privateFile = File(item.filePath)
                // For a video on Android 10 and later this is a relative path such as "Movies/<app
                // name>", before that an absolute directory.
                val directory = AppConfig.getDownloadDirectoryPath(context, item.fileType)
                var fileName = item.fileName
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val values = ContentValues()
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory)
                    values.put(MediaStore.MediaColumns.MIME_TYPE, item.mimeType)
                    // A null insert throws, which ends the unlock in the catch with the private
                    // file untouched.
                    val uri = context.contentResolver.insert(MediaStoreUtils.getMediaContentUri(item.fileType), values)
                        ?: throw Exception("unlock: MediaStore insert failed")
                    context.contentResolver.openOutputStream(uri)!!.use { out -> privateFile.inputStream().use { it.copyTo(out) } }
                    val info = MediaStoreUtils.queryMediaInfo(context, uri)
                    // The id from the query is preferred; without one it is read from the last
                    // segment of the inserted uri.
                    item.mediaStoreId = info?.id ?: ContentUris.parseId(uri)
                    // MediaStore gives another name when the folder already holds this one.
                    if (!info?.displayName.isNullOrEmpty()) fileName = info!!.displayName
                } else {
                    val publicFile = File(directory, fileName)
                    publicFile.parentFile?.mkdirs()
                    privateFile.inputStream().use { input -> publicFile.outputStream().use { input.copyTo(it) } }
                    // Without the scan the copied file would not show in other media apps until
                    // the system scanned it.
                    MediaScannerConnection.scanFile(context, arrayOf(publicFile.absolutePath), null, null)
                }
                // The private copy is deleted only after the public copy succeeded.
                privateFile.delete()
                // On Android 10 and later this gives a relative path such as "Movies/<app
                // name>/clip.mp4", before that an absolute one.
                item.filePath = directory + File.separator + fileName
                item.isPrivate = 0
                deleteFileOnUnlock(fragment, item)
                // Unlike a move to private, list 1 is refreshed before list 0.
                EventBus.getDefault().post(EventRefreshDownloadedList(1))
                EventBus.getDefault().post(EventRefreshDownloadedList(0))
                FirebaseAnalyticsLogger.logEvent("unlockFile")
            } catch (e: Exception) {
                Timber.error(e)
            }
        }
    }

    override fun onOpenInTwitter(item: FileEntity, pos: Int) {
        // The item's page url is opened by whatever app handles ACTION_VIEW for it.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(item.pageUrl))
        fragment.requireActivity().startActivity(intent)
        FirebaseAnalyticsLogger.logEvent("openPageUrlInBrowserFromDownloaded")
    }

    override fun onItemPreview(item: FileEntity, pos: Int) {
        MediaHelper.openFileEntity(item, fragment.activity, "Downloaded")
    }

    override fun onCopyText(item: FileEntity, pos: Int) {
        val activity = fragment.requireActivity()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Only the title is copied, not the file.
        clipboard.setPrimaryClip(ClipData.newPlainText("simpletext", item.fileTitle))
        Toast.makeText(activity.applicationContext, activity.getString(R.string.copied), Toast.LENGTH_SHORT).show()
        FirebaseAnalyticsLogger.logEvent("downloadedItemCopyText")
    }

    /** Goes to the Download page, which extracts the item's page again. */
    override fun onDownloadAgain(item: FileEntity, pos: Int) {
        val mainActivity = fragment.activity as? MainActivity
        if (mainActivity != null) {
            // Switching tabs only queues the fragment transaction; executePendingTransactions runs
            // it before the extract event is posted. Outside MainActivity only the event is
            // posted.
            mainActivity.binding.bottomNavigation.selectedItemId = R.id.navigation_download
            mainActivity.supportFragmentManager.executePendingTransactions()
        }
        EventBus.getDefault().post(EventSetUrlAndExtract(item.pageUrl))
        FirebaseAnalyticsLogger.logEvent("downloadedItemDownloadAgain")
    }

    /** A file reached by path (private, or before Android 10) is shared through the FileProvider. */
    private fun contentUri(context: Context, item: FileEntity): Uri =
        if (item.isPrivate == 1 || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // The authority must match the FileProvider declared in the manifest, or getUriForFile
            // throws.
            FileProvider.getUriForFile(context, context.packageName + ".provider", File(item.filePath))
        } else {
            // The row's MediaStore uri, built from its mediaStoreId on the external content uri of
            // its file type.
            ContentUris.withAppendedId(MediaStoreUtils.getExternalContentUri(item.fileType), item.mediaStoreId)
        }

    private fun openFile(context: Context, item: FileEntity): InputStream =
        if (item.isPrivate == 1 || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            File(item.filePath).inputStream()
        } else {
            // A null stream throws, which onMoveToPrivate catches and logs.
            context.contentResolver.openInputStream(contentUri(context, item))
                ?: throw Exception("move to private: no input stream")
        }
}
