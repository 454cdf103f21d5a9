package app.download.fragment

import app.database.entity.FileEntity

/**
 * Stores the unlocked entity through fragment.fileDao on the caller's thread.
 */
internal fun deleteFileOnUnlock(
    fragment: DownloadedItemsFragment,
    fileEntity: FileEntity
) {

    fragment.fileDao.update(fileEntity)
}
