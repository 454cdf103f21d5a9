package app.download.fragment

import app.database.entity.FileEntity

/**
 * Removes the entity through fragment.fileDao on the caller's thread.
 */
internal fun deleteFileOnUnlock(
    fragment: DownloadedItemsFragment,
    fileEntity: FileEntity
) {

    fragment.fileDao.delete(fileEntity)
}
