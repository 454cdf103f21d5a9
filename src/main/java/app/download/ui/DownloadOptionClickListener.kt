/*
 * Handles the two actions offered on each download option row: previewing the option in the
 * player, or starting its download. A download click passes through guards in a fixed order: a
 * selected item must exist, the device must be online, both storage permissions must be granted,
 * and the download quota must be left or be topped up through a rewarded-ad dialog. Only then does
 * a coroutine on the sheet's scope build or reuse a FileEntity keyed by its file path, enqueue it
 * in DownloadQueue and resume it. All shared state is read through the sheet (selected item,
 * fragment, scope, ad controller, file listener) and the AppConfig quota counters.
 */
package app.download.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.view.LayoutInflater
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.config.AppConfig
import app.download.DownloadQueue
import app.download.model.DownloadOption
import app.download.model.DownloadStatus
import app.downloads.listeners.DownloadOptionsAdapter
import app.database.entity.FileEntity
import app.media.util.FirebaseAnalyticsLogger
import app.ui.binding.WatchAdBinding
import kotlin.jvm.internal.Ref
import app.log.Timber
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.net.URLConnection
import java.util.Date
import java.util.Locale
import java.util.UUID
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.data.AppDatabase
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.PlayVideoActivity

/**
 * Keeps no state of its own. Every value, including the selected item, is read from the sheet when
 * an action fires, so it reflects the sheet at that moment.
 */
class DownloadOptionClickListener(private val sheet: DownloadOptionsDialog) : DownloadOptionsAdapter.OnOptionActionListener {
    override fun onOptionSelected(downloadOption: DownloadOption, position: Int) {
        // Does nothing when no item is selected. Otherwise it streams the option's download URL
        // directly, taking the title and thumbnail from the selected item.
        sheet.selectedItem?.let { selectedItem ->
            val intent = Intent(sheet.activity, PlayVideoActivity::class.java).apply {
                putExtra("title", selectedItem.title)
                putExtra("type", "url")
                putExtra("image_url", selectedItem.imageUrl)
                putExtra("url", downloadOption.downloadUrl)
            }
            sheet.activity.startActivity(intent)
        }
    }

    override fun onClickDownload(downloadOption: DownloadOption, position: Int) {
        FirebaseAnalyticsLogger.logEvent("clickDownloadOption")
        val downloadsDatas = sheet.selectedItem
        if (downloadsDatas == null) {
            FirebaseAnalyticsLogger.logEvent("clickDownloadOptionDownloadDatasNull")
            return
        }
        val ctx = sheet.activity.applicationContext
        // A null activeNetworkInfo means there is no network at all, so it is treated the same as
        // a network that is not connected.
        val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = cm.activeNetworkInfo
        if (netInfo == null || !netInfo.isConnected) {
            Toast.makeText(sheet.activity.applicationContext, sheet.activity.getString(R.string.network_connection_error), Toast.LENGTH_LONG).show()
            return
        }
        // Both read and write access are required. If either is missing, both are requested with
        // code 222 and the click ends, and nothing in this method restarts the download after the
        // user grants access.
        val hasPermission = ContextCompat.checkSelfPermission(sheet.activity, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(sheet.activity, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
        if (!hasPermission) {
            FirebaseAnalyticsLogger.logEvent("clickDownloadOptionRequestPermission")
            // Ask through the fragment when there is one, else through the activity
            sheet.fragment?.requestPermissions(arrayOf("android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE"), 222)
                ?: ActivityCompat.requestPermissions(sheet.activity, arrayOf("android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE"), 222)
            return
        }
        // A quota below 1 is first raised by one reward's worth. For example, quota 0 with
        // downloadQuotaPerRewarded 3 becomes 3.
        if (AppConfig.downloadQuota < 1) {
            AppConfig.downloadQuota += AppConfig.downloadQuotaPerRewarded
        }
        // Remaining quota is downloadQuota minus usedDownloadCount. For example, 3 - 3 = 0 counts
        // as exhausted.
        if (AppConfig.downloadQuota - AppConfig.usedDownloadCount <= 0) {
            FirebaseAnalyticsLogger.logEvent("DownloadQuotaFinished")
            if (AppConfig.rewardedAdsEnabled) {
                // The ad dialog appears only when a manager exists and a rewarded ad is already
                // loaded. Otherwise execution falls through and the download proceeds despite the
                // exhausted quota.
                AppConfig.adPlatformManager?.takeIf {
                    it.isRewardedAdLoaded()
                }?.run {
                    FirebaseAnalyticsLogger.logEvent("showWatchAdInfoDialogEarnQuota")
                    // The dialog is created after its button listeners, so they share this
                    // reference, which is filled in once the dialog is built.
                    val dialog = Ref.ObjectRef<Dialog>()
                    val binding = WatchAdBinding.inflate(LayoutInflater.from(sheet.activity))
                    // The countdown starts before the dialog is shown. The same timer goes to both
                    // buttons so that either one can cancel it.
                    val countDownTimer = AdCountdownTimer(binding, sheet).start()
                    binding.apply {
                        textViewDescription.text = sheet.activity.getString(R.string.watch_ad_and_get_download_quota, AppConfig.downloadQuotaPerRewarded)
                        buttonWatchAd.setOnClickListener(RewardAdClickListener(countDownTimer, sheet, dialog))
                        textViewButtonNo.setOnClickListener(DialogDismissClickListener(countDownTimer, dialog, sheet))

                    }

                    AlertDialog.Builder(sheet.activity).apply {
                        setView(binding.root)
                        setTitle(sheet.activity.getString(R.string.watch_ad_and_get_download_quota_title))
                    }.create().also {
                        dialog.element = it
                    }.show()
                    // Returns from onClickDownload itself, because run is inline, so no download
                    // starts until the ad flow completes.
                    return
                }
            } else {
                // When rewarded ads are off, AppConfig is notified, but there is no return, so the
                // download still goes ahead.
                AppConfig.onDownloadQuotaFinished()
            }
        }
        // Every path that reaches this point shows an interstitial before the download is queued.
        AppConfig.adPlatformManager?.showInterstitialAd(sheet.activity)
        sheet.showErrorView()
        // The database and queue work runs on the sheet's scope. Toasts and view updates are
        // switched to Main explicitly.
        sheet.scope.launch {
            var downloadFile: FileEntity? = null
            try {
                val fileDao = AppDatabase.getInstance(sheet.activity.applicationContext).fileDao()
                // With ad controller code "TW", webId "123" and time 1000, the name becomes
                // "tw_123__1000". With no controller it is "_1000".
                val newName = (sheet.adController?.let {
                    it.code.lowercase(Locale.ENGLISH) +
                            '_' + if (sheet.selectedItem?.webId.isNullOrEmpty()) "" else {
                        "${sheet.selectedItem?.webId}_"
                    }
                } ?: "") + "_" + (Date().time)


                // The directory is chosen by the option's file type, for example
                // "<dir>/tw_123__1000.mp4".
                val filePath =
                    AppConfig.getDownloadDirectoryPath(sheet.activity.applicationContext, downloadOption.fileType.id) +
                            File.separator + newName + '.' + downloadOption.fileExt
                val title = sheet.selectedItem?.title ?: newName
                // The existing row is looked up by the full file path, even though the DAO method
                // is called getFileByGuid.
                downloadFile = fileDao.getFileByGuid(filePath)
                if (downloadFile == null) {
                    // A new row starts with fileId 0. The id is replaced by the value insert
                    // returns.
                    downloadFile = FileEntity(
                            fileId = 0L, fileSize = 0L, downloadedSize = 0L, isPrivate = 0,
                            fileGuild = UUID.randomUUID().toString(),
                            fileTitle = title,
                            fileDescription = "",
                            filePath = filePath,
                            fileType = downloadOption.fileType.id,
                            mimeType = try {
                                // Any exception while guessing the MIME type results in an empty
                                // string.
                                URLConnection.guessContentTypeFromName(filePath)
                            } catch (e: Exception) {
                                ""
                            },
                            downloadStatus = DownloadStatus.WAITING.status,
                            insertDate = Date(),
                            pageUrl = sheet.selectedItem!!.pageUrl,
                            pageSourceCode = sheet.adController?.code ?: "",
                            downloadUrl = downloadOption.downloadUrl,
                            imageUrl = if (downloadOption.imageUrl.isNullOrEmpty()) sheet.selectedItem!!.imageUrl else downloadOption.imageUrl,
                            duration = sheet.selectedItem!!.duration,
                            resolution = downloadOption.resolution,
                            requestHeaders = downloadOption.requestHeaders.toString()
                    )
                    downloadFile.fileId = fileDao.insert(downloadFile)
                } else {
                    // A reused row is reset to WAITING and its MediaStore link is cleared with -1.
                    // Its title, file type and request headers are left unchanged.
                    downloadFile.run {
                        this.downloadStatus = DownloadStatus.WAITING.status
                        this.mimeType = try {
                            URLConnection.guessContentTypeFromName(filePath)
                        } catch (e: Exception) {
                            ""
                        }
                        this.insertDate = Date()
                        this.pageUrl = sheet.selectedItem!!.pageUrl
                        this.downloadUrl = downloadOption.downloadUrl
                        this.imageUrl = sheet.selectedItem!!.imageUrl
                        this.duration = sheet.selectedItem!!.duration
                        this.resolution = downloadOption.resolution
                        this.mediaStoreId = -1
                    }
                }
                // When enqueue refuses the file, the queue's copy at the same path is checked.
                // Only a FAILED copy is allowed through as a retry.
                var addedDownload = DownloadQueue.enqueue(downloadFile, true)
                if (!addedDownload) {
                    val duplicatedFile = DownloadQueue.findByPath(downloadFile.filePath)
                    if (duplicatedFile != null && duplicatedFile.downloadStatus == DownloadStatus.FAILED.status) {
                        addedDownload = true // Allow retry for failed file
                    } else {
                        FirebaseAnalyticsLogger.logEvent("downloadStartAlreadyError")
                        withContext(Dispatchers.Main) {
                            val fragment = sheet.fragment
                            // The toast and the re-render of the item happen only while the
                            // fragment is visible, so a hidden sheet is left alone.
                            if (fragment != null && fragment.isVisible) {
                                Toast.makeText(sheet.activity.applicationContext,
                                        sheet.activity.getString(R.string.already_downloading_error),
                                        Toast.LENGTH_SHORT).show()
                                sheet.showItem(sheet.selectedItem)
                            }
                        }
                    }
                }
                if (addedDownload) {
                    // The user is told the download started, and the sheet is closed if it is
                    // still visible.
                    withContext(Dispatchers.Main) {
                        Toast.makeText(sheet.activity.applicationContext,
                            sheet.activity.getString(R.string.download_started),
                            Toast.LENGTH_SHORT).show()
                        val fragment = sheet.fragment
                        if (fragment != null && fragment.isVisible) {
                            sheet.dismissDialog()
                        }
                    }
                    FirebaseAnalyticsLogger.logEvent("downloadStart")
                    // Resumes this entry with the sheet's file listener. The call runs on the
                    // scope's dispatcher, not on Main.
                    DownloadQueue.resume(sheet.activity.applicationContext, downloadFile, sheet.fileListener)
                }
            } catch (ex: Exception) {

                // Any failure in building, saving or queueing the entry is logged. If the sheet is
                // still visible, a generic error is shown and the item is redrawn.
                Timber.error(ex)
                withContext(Dispatchers.Main) {
                    val fragment = sheet.fragment
                    if (fragment != null && fragment.isVisible) {

                        Toast.makeText(sheet.activity.applicationContext, sheet.activity.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show()
                        sheet.showItem(sheet.selectedItem)
                    }
                }
            }
        }
    }
}
