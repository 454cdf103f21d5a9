package app.download.fragment

import app.database.entity.FileEntity

/**
 * Stores the renamed entity through fragment.fileDao on the caller's thread.
 */
internal fun deleteFileOnRename(
    fragment: DownloadedItemsFragment,
    fileEntity: FileEntity
) {
    fragment.fileDao.update(fileEntity)
}
