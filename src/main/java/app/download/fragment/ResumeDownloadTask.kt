/*
 * Resumes one download by handing the application context, the entity and the fragment's download
 * listener to DownloadQueue.resume.
 */
package app.download.fragment

import app.database.entity.FileEntity
import app.download.DownloadQueue

class ResumeDownloadTask(
    private val fragment: DownloadFragment,
    private val fileEntity: FileEntity
) {

    suspend fun execute() {
        val context = fragment.requireActivity().applicationContext
        val downloadListener = fragment.downloadListener
        DownloadQueue.resume(context, fileEntity, downloadListener)
    }
}
