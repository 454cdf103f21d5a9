/*
 * Runs after a rename. It looks up the MediaStore entry for the new path and copies its id into
 * the entity, then saves the entity in the fragment's coroutine scope.
 */
package app.download.fragment

import app.database.entity.FileEntity
import app.media.util.MediaStoreUtils
import kotlinx.coroutines.launch
import app.log.Timber

class RenameFileTask(
    private val fragment: DownloadedItemsFragment,
    private val newFilePath:String,
    private val fileEntity: FileEntity) : () -> Unit {
    override fun invoke() {
        try {
            val context = fragment.requireActivity().applicationContext
            val mediaInfo = MediaStoreUtils.queryMediaInfoByPath(context, newFilePath, fileEntity.fileType)
            // With no match, the old mediaStoreId is kept.
            if (mediaInfo != null) fileEntity.mediaStoreId = mediaInfo.id
            fragment.scope.launch {
                fragment.fileDao.update(fileEntity)
            }
        } catch (e: Exception) {
            // Failures inside the launched update are not caught here.
            Timber.error(e)
        }
    }
}
