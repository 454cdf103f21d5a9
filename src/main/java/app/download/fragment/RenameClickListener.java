/*
 * Handles a button press in the rename dialog for a downloaded file. On the positive button it
 * checks the typed name, adds the kept extension, and renames the file on disk or through the
 * content resolver. It then stores the new path in the entity, launches deleteFileOnRename,
 * rescans the media and refreshes the list row. The original File and media Uri are read from
 * their Ref wrappers only when the click happens, not when the listener is built. Whichever button
 * was pressed, it then shows an interstitial ad if a manager is set and hides the keyboard while
 * the fragment is attached.
 */
package app.download.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;

import ads.platform.AdPlatformManager;
import app.config.AppConfig;
import app.database.entity.FileEntity;
import app.media.util.AnalyticsHolder;
import app.media.util.FirebaseAnalyticsLogger;
import app.media.util.MediaScanListener;
import app.ui.util.KeyboardUtilsKt;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R;

public final class RenameClickListener implements DialogInterface.OnClickListener {
    public final AppCompatEditText inputView;
    public final DownloadedItemsFragment fragment;
    public final String fileExt;
    public final FileEntity fileEntity;
    public final Ref.ObjectRef<File> pathRef;
    public final Ref.ObjectRef<Uri> uriRef;
    /**
     * Adapter position of the row, used only to refresh that single item after a rename.
     */
    public final int position;

    public RenameClickListener(AppCompatEditText inputView, DownloadedItemsFragment fragment, String fileExt, FileEntity fileEntity, Ref.ObjectRef<File> pathRef, Ref.ObjectRef<Uri> uriRef, int position) {
        this.inputView = inputView;
        this.fragment = fragment;
        this.fileExt = fileExt;
        this.fileEntity = fileEntity;
        this.pathRef = pathRef;
        this.uriRef = uriRef;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppCompatEditText inputView = this.inputView;
        DownloadedItemsFragment fragment = this.fragment;
        String fileExt = this.fileExt;
        FileEntity fileEntity = this.fileEntity;
        Ref.ObjectRef<File> pathRef = this.pathRef;
        Ref.ObjectRef<Uri> uriRef = this.uriRef;
        int position = this.position;
        // -1 is DialogInterface.BUTTON_POSITIVE; any other button skips the rename and goes
        // straight to the ad and keyboard steps.
        if (which == -1) {
            String input = String.valueOf(inputView.getText());
            // Only an empty string fails here; input of spaces passes and trims to nothing, giving
            // just a dot and the extension.
            boolean isValid = !(input.length() == 0);
            if (isValid) {
                int length = input.length();
                int maxLength = AppConfig.maxFileNameLength;
                if (length > maxLength) {
                    String message = fragment.getString(R.string.max_filename_length_error, maxLength);
                    Activity activity = fragment.getActivity();
                    // 0 is Toast.LENGTH_SHORT; the context passed is null when the fragment has no
                    // activity.
                    Toast.makeText(activity == null ? null : activity.getApplicationContext(), message, 0).show();
                    isValid = false;
                }
            }
            // The name is built even when the input is invalid, but isValid then blocks the
            // rename. With a limit of 5 and input "  abcdefg", the cut "  abc" trims to "abc",
            // giving "abc.mp4" for extension mp4.
            StringBuilder sb = new StringBuilder();
            int limit = AppConfig.maxFileNameLength;
            // trimmed name, cut to the maximum length
            sb.append(input.length() > limit ? StringsKt.trim(input.substring(0, limit)).toString() : StringsKt.trim(input).toString());
            sb.append('.');
            sb.append(fileExt);
            String newFileName = sb.toString();
            // Nothing is renamed, rescanned or logged when the name is unchanged or invalid.
            // A file that can't be renamed on disk leaves this block with a message.
            rename:
            if (!newFileName.equals(fileEntity.getFileName()) && isValid) {
                // Every case-sensitive match of the old name in the path is replaced, so
                // "/d/a.mp4" with old name "a.mp4" and new "b.mp4" becomes "/d/b.mp4".
                String fFilePath = StringsKt.replace(fileEntity.filePath, fileEntity.getFileName(), newFileName, false);
                // Below API 29 or for private files the rename is done on disk; otherwise only the
                // MediaStore display name ("_display_name") is updated.
                if ((Build.VERSION.SDK_INT < 29) || fileEntity.isPrivate == 1) {
                    File file = new File(fFilePath);
                    File originalFile = pathRef.element;
                    if (!originalFile.renameTo(file)) {
                        Toast.makeText(fragment.requireContext(), fragment.getString(R.string.unknown_error), 0).show();
                        // Leaving the block skips the path update, rescans, row refresh and toast,
                        // but the ad and keyboard steps still run.
                        break rename;
                    }
                } else {
                    // If the activity or resolver is null, nothing is renamed, yet the entity path
                    // below is still updated.
                    Activity hostActivity = fragment.getActivity();
                    if (hostActivity != null) {
                        ContentResolver contentResolver = hostActivity.getContentResolver();
                        if (contentResolver != null) {
                            Uri uri = uriRef.element;
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("_display_name", newFileName);
                            contentResolver.update(uri, contentValues, null, null);
                        }
                    }
                }
                fileEntity.filePath = fFilePath;
                // Runs on the fragment's coroutine scope with the already updated entity; onClick
                // continues without waiting for it.
                BuildersKt.launch(fragment.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> {
                    DeleteFileOnRenameKt.deleteFileOnRename(fragment, fileEntity);
                    return Unit.INSTANCE;
                });
                Context context = fragment.getContext();
                // This is read after filePath is set, so it holds the new path.
                String oldFilePath = fileEntity.filePath;
                EmptyUnitLambda emptyUnitLambda = EmptyUnitLambda.INSTANCE;
                // Both scans get the same path; only the second has a real callback,
                // RenameFileTask with the new path.
                MediaScannerConnection.scanFile(context, new String[]{oldFilePath}, null, new MediaScanListener(emptyUnitLambda));
                MediaScannerConnection.scanFile(fragment.getContext(), new String[]{fFilePath}, null, new MediaScanListener(new RenameFileTask(fragment, fFilePath, fileEntity)));
                RecyclerView.Adapter<?> adapter = fragment.adapter;
                if (adapter != null) {
                    adapter.notifyItemChanged(position);
                }
                String renamedMessage = fragment.getString(R.string.renamed);
                Activity currentActivity = fragment.getActivity();
                Toast.makeText(currentActivity != null ? currentActivity.getApplicationContext() : null, renamedMessage, 0).show();
                FirebaseAnalyticsLogger.logEvent("renameFile");
            }
        }
        // Reached after every button and every outcome; requireActivity throws if the fragment is
        // detached.
        AdPlatformManager adManager = AppConfig.adPlatformManager;
        if (adManager != null) {
            FragmentActivity requiredActivity = fragment.requireActivity();
            adManager.showInterstitialAd(requiredActivity, null, null, 0);
        }
        // Hiding the keyboard needs an activity, so a detached fragment returns here without it.
        FragmentActivity fragmentActivity = fragment.getActivity();
        if (fragmentActivity == null) {
            return;
        }
        KeyboardUtilsKt.hideKeyboard(fragmentActivity, inputView);
    }
}
