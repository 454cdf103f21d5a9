/*
 * Classifies shared links by download source, builds the matching extractor, and opens, deletes or
 * collects feedback about saved media. A URL is first classified by substring matching in
 * detectDownloaderSource or detectSource, and the resulting source code is passed to getExtractor
 * to build a VideoResolver. Saved files are described by FileEntity, and its isPrivate flag
 * together with the SDK level decides whether openFileEntity and deleteFileEntity work on a raw
 * file path or on a MediaStore row keyed by mediaStoreId. Analytics events are logged as videos,
 * images and audio are handled and when the feedback dialog is shown.
 */
package app.media.util

import android.app.Activity
import android.app.RecoverableSecurityException
import android.content.ContentUris
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.View
import android.webkit.URLUtil
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.FileProvider
import app.config.AppConfig
import app.database.entity.FileEntity
import app.download.model.FileCategory
import app.download.model.Platform
import app.download.model.SiteType
import app.download.model.WebSource
import app.download.parser.DailymotionResolver
import app.download.parser.InstagramExtractor
import app.download.parser.PinMediaExtractor
import app.download.parser.TikmateSource
import app.download.parser.TiktokSource
import app.download.parser.TtDownloaderParser
import app.download.parser.TwitterDownloader
import app.download.parser.TwitterMediaFetcher
import app.download.parser.VideoLinkResolver
import app.download.parser.VideoResolver
import app.download.parser.MediaInfoResolver
import app.download.parser.VimeoExtractor
import app.log.Timber
import app.ui.binding.LinearEditBinding
import java.io.File
import java.util.Locale
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.PlayVideoActivity

object  MediaHelper {

    /**
     * Maps a URL to a Platform source by checking domains in a fixed order, and the first match
     * wins, so a URL containing both twitter.com and tiktok.com resolves to Twitter. Matching is a
     * substring test on the whole URL string, not only its host, and any string that is not http
     * or https falls through every check.
     */
    fun detectDownloaderSource(url: String): WebSource? {

        // When the last chosen source is the all-in-one downloader, that choice overrides URL
        // detection and is returned before any domain check runs.
        if (AppConfig.lastSource == Platform.ALL_DOWNLOADER.getSource())
            return Platform.ALL_DOWNLOADER.getSource()

        // Computed up front but consulted only by the final return.
        val source = detectSource(url)

        // Check URL source
        if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
            if (url.contains("twitter.com"))
                return Platform.TWITTER.getSource()
        }

        if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
            if (url.contains("instagram.com"))
                return Platform.INSTAGRAM.getSource()
        }

        if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
            if (url.contains("pinterest.com") || url.contains("pin.it"))
                return Platform.PINTEREST.getSource()
        }

        if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
            if (url.contains("tiktok.com"))
                return Platform.TIKTOK.getSource()
        }

       if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
            if (url.contains("dailymotion.com") || url.contains("dai.ly"))
                return Platform.DAILYMOTION.getSource()
        }

       if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
            if (url.contains("facebook.com"))
                return Platform.FACEBOOK.getSource()
        }

       if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
            if (url.contains("vk.com"))
                return Platform.VK.getSource()
        }

        if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
            if (url.contains("vimeo.com") || url.contains("dai.ly"))
                return Platform.VIMEO.getSource()
        }

        // Reached only when no Platform check matched: the all-in-one downloader source is
        // returned if detectSource recognised the URL, otherwise null.
        return if (source != null) Platform.ALL_DOWNLOADER.getSource() else null
    }


    /**
     * Builds a fresh resolver for a source code. The input is trimmed and uppercased with
     * Locale.ENGLISH so the comparison does not vary with the device locale, e.g. " twitter "
     * becomes "TWITTER" before it is compared with each SiteType code. Unknown codes give null.
     */
    fun getExtractor(sourceHost: String): VideoResolver? {
        val sourceCode = sourceHost.trim().uppercase(Locale.ENGLISH)
        when (sourceCode) {
            SiteType.TWITTER.getSource().code -> return TwitterMediaFetcher()
            SiteType.TWDOWN.getSource().code -> return TwitterDownloader()
            SiteType.TIKTOK.getSource().code -> return TiktokSource()
            SiteType.SNAPTIK.getSource().code -> return MediaInfoResolver()
            SiteType.MUSICALLYDOWN.getSource().code -> return VideoLinkResolver()
            SiteType.TTDOWNLOADER.getSource().code -> return TtDownloaderParser()
            SiteType.TIKMATE.getSource().code -> return TikmateSource()
            SiteType.DAILYMOTION.getSource().code -> return DailymotionResolver()
            SiteType.PINTEREST.getSource().code -> return PinMediaExtractor()
            SiteType.INSTAGRAM.getSource().code -> return InstagramExtractor()
            SiteType.VIMEO.getSource().code -> return VimeoExtractor()
            else -> return null
        }

    }


    /**
     * Removes a saved file and returns false only when it has launched the system consent prompt
     * for a RecoverableSecurityException. Every other path, including caught errors, returns true.
     * The outcome of the prompt arrives in the activity's onActivityResult with request code 224.
     */
    fun deleteFileEntity(activity: Activity, fileEntity: FileEntity): Boolean {
        // From Android 10 on, public files are removed through MediaStore by id, while private
        // files and all files on older releases are deleted directly from filePath.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && fileEntity.isPrivate.toInt() != 1) {
            try {
                var uri: Uri? = null
                // GIFs are looked up in the Images collection like other images, and any type that
                // is not image, GIF or video is treated as audio.
                if (fileEntity.fileType == FileCategory.IMAGE.fileType.id) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                } else if (fileEntity.fileType == FileCategory.GIF.fileType.id) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                } else if (fileEntity.fileType == FileCategory.VIDEO.fileType.id) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                } else {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                }
                // The id is appended to the collection URI and also passed as the _ID selection
                // argument, so the delete targets that single row.
                uri = ContentUris.withAppendedId(uri, fileEntity.mediaStoreId)
                val resolver = activity.contentResolver
                resolver?.delete(uri, MediaStore.Images.Media._ID + " = ?", arrayOf<String>(fileEntity.mediaStoreId.toString() + ""))
            } catch (securityException: SecurityException) {
                if (securityException is RecoverableSecurityException) {
                    val e = securityException
                    // Asks the user to grant write access to this item; the deletion is not
                    // retried here.
                    activity.startIntentSenderForResult(e.userAction.actionIntent.intentSender, 224, null, 0, 0, 0, null)
                    return false
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            val path = fileEntity.filePath
            try {
                val file = File(path)
                file.delete()
            } catch (e: Exception) {
                Timber.error(e)
            }

        }
        return true
    }



    // Detect WebSource
    fun detectSource(url: String): WebSource? {
        if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
            if (url.contains("twitter.com")) {
                return SiteType.TWITTER.getSource()
            }
        }

        if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
            if (url.contains("instagram.com")) {
                return SiteType.INSTAGRAM.getSource()
            }
        }

        if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
            if (url.contains("pinterest.com") || url.contains("pin.it")) {
                return SiteType.PINTEREST.getSource()
            }
        }

        if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
            if (url.contains("tiktok.com")) {
                return SiteType.TIKTOK.getSource()
            }
        }

       if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
            if (url.contains("dailymotion.com") || url.contains("dai.ly")) {
                return SiteType.DAILYMOTION.getSource()
            }
        }

        if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
            if (url.contains("facebook.com")) {
                return SiteType.FACEBOOK.getSource()
            }
        }

       if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
            if (url.contains("vk.com")) {
                return SiteType.VK.getSource()
            }
        }

        if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
            if (url.contains("vimeo.com") || url.contains("dai.ly")) {
                return SiteType.VIMEO.getSource()
            }
        }


        return null
    }



    /**
     * Looks up the cookie stored for the saved Instagram username under "insta_account_cookie_"
     * plus that name. A missing username or a missing cookie both give an empty string, never
     * null.
     */
    fun getInstagramCookie(): String {
        val account =
            PrefsHolder.prefs.getString("insta_account_username", null)
        return if (account != null)
            PrefsHolder.prefs.getString(
                "insta_account_cookie_" + account,
                ""
            ) ?: ""
        else
            ""
    }




    /**
     * Only the parsed host is checked, so a YouTube link inside a query string does not count, and
     * strings without a host return false. Because contains is used, subdomains such as
     * m.youtube.com also match.
     */
    fun isYoutubeUrl(url: String): Boolean {
        val uri = Uri.parse(url)
        val host = uri.host ?: return false
        return host.contains("youtube.com") || host.contains("youtu.be")
    }


    /**
     * Opens a saved file in a suitable viewer after confirming that it still exists. Before
     * Android 10, and for private files, the URI comes from filePath; public files on Android 10+
     * use a MediaStore content URI, and querying that URI checks whether the file exists.
     * analyticPrepend is appended to the event name, so "_list" logs "playVideo_list".
     */
    fun openFileEntity(
        fileEntity: FileEntity,
        activity: Activity?,
        analyticPrepend: String
    ) {
        // Without an activity nothing can be launched, so the call does nothing.
        if (activity == null) {
            return
        }

        var fileExists: Boolean = false
        var contentUri: Uri? = null

        // Marks direct file access; later it sends videos to the in-app player instead of an
        // external viewer.
        var isUsingDirectLegacyPath = false

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            isUsingDirectLegacyPath = true
            fileExists = File(fileEntity.filePath).exists()
            if (fileEntity.isVideo) {
                contentUri = Uri.fromFile(File(fileEntity.filePath))
            } else {
                // Non-video files are shared through the FileProvider with authority packageName +
                // ".provider", which has to match the provider declared in the manifest.
                contentUri =
                    FileProvider.getUriForFile(
                        activity.applicationContext,
                        activity.packageName.toString() + ".provider",
                        File(fileEntity.filePath)
                    )
            }
        } else if (fileEntity.isPrivate == 1) {
            // Private files on Android 10+ are handled by path, exactly like the legacy branch.
            isUsingDirectLegacyPath = true

            val file: File = File(fileEntity.filePath)
            fileExists = file.exists()
            if (fileEntity.isVideo) {
                contentUri = Uri.fromFile(file)
            } else {
                contentUri =
                    FileProvider.getUriForFile(
                        activity.applicationContext,
                        activity.packageName.toString() + ".provider",
                        File(fileEntity.filePath)
                    )
            }
        } else {
            contentUri = ContentUris.withAppendedId(
                MediaStoreUtils.getExternalContentUri(fileEntity.fileType),
                fileEntity.mediaStoreId
            )

            // A null result from the MediaStore query means the row is gone, which counts as a
            // missing file.
            fileExists = MediaStoreUtils.queryMediaInfo(
                activity.applicationContext,
                contentUri
            ) != null
        }

        if (!fileExists) {
            val message: String? = activity.getString(R.string.file_not_exists_error)
            Toast.makeText(
                activity.applicationContext,
                message,
                Toast.LENGTH_SHORT
            )
                .show()
        } else {
            // Videos opened by path play in PlayVideoActivity, which receives the path and
            // metadata as extras. MediaStore videos go to any external app through ACTION_VIEW
            // with a temporary read grant on the content URI.
            if (fileEntity.isVideo) {
                if (isUsingDirectLegacyPath) {
                    val intent = Intent(
                        activity,
                        PlayVideoActivity::class.java
                    )
                    intent.putExtra("title", fileEntity.fileName)
                    intent.putExtra(
                        "type",
                        "file"
                    )
                    intent.putExtra("image_url", fileEntity.imageUrl)
                    intent.putExtra(
                        "file_path",
                        fileEntity.filePath
                    )
                    activity.startActivity(intent)
                } else {
                    val intent = Intent(Intent.ACTION_VIEW, contentUri)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    activity.startActivity(intent)
                }
                val category = "playVideo"
                FirebaseAnalyticsLogger.firebaseAnalyticWrapper.firebaseAnalytics.logEvent(category + analyticPrepend, null)
            } else if (fileEntity.isImage) {
                val intent = Intent(Intent.ACTION_VIEW, contentUri)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                activity.startActivity(intent)

                val category = "viewImage"
                FirebaseAnalyticsLogger.firebaseAnalyticWrapper.firebaseAnalytics.logEvent(category + analyticPrepend, null)
            } else if (fileEntity.isAudio) {
                // Audio only records the event; no player is started.
                val category = "playAudio"
                FirebaseAnalyticsLogger.firebaseAnalyticWrapper.firebaseAnalytics.logEvent(category + analyticPrepend, null)
            }
        }
    }


    /**
     * Shows a feedback form that uses the large multi-line input in place of the single-line one.
     * The activity has to be an AppCompatActivity, because the cast throws otherwise. One
     * FeedbackSendListener serves both Send and Cancel, so it gets the clicked button to tell them
     * apart.
     */
    fun showFeedbackDialog(activity: Activity) {
        val alertDialog = AlertDialog.Builder(activity as AppCompatActivity)
        val dialogTitle = activity.getString(R.string.feedback)
        alertDialog.setTitle(dialogTitle)
        val linearEditBinding =
            LinearEditBinding.inflate(activity.layoutInflater)
        linearEditBinding.textViewDescription.setVisibility(View.VISIBLE)
        val editText = linearEditBinding.editText
        editText.visibility = View.GONE

        val editTextLarge: AppCompatEditText = linearEditBinding.editTextLarge
        editTextLarge.hint = activity.getString(R.string.feedback_dialog_input_hint)
        editTextLarge.setVisibility(View.VISIBLE)

        alertDialog.setView(linearEditBinding.getRoot())

        val feedbackSendListener = FeedbackSendListener(editTextLarge, activity)

        alertDialog.setPositiveButton(
            activity.getString(R.string.send),
            feedbackSendListener
        )
        alertDialog.setNegativeButton(
            activity.getString(R.string.cancel),
            feedbackSendListener
        )

        val iDialog = alertDialog.create()
        // The input field is handed to the show listener, which runs once the dialog window is
        // displayed.
        iDialog.setOnShowListener(ShowKeyboardListener(editTextLarge))




        iDialog.show()

        FirebaseAnalyticsLogger.firebaseAnalyticWrapper.firebaseAnalytics.logEvent("showedFeedbackForm", null)
    }

}
