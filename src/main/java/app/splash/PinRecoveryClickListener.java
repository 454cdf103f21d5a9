/*
 * Checks the recovery text typed on the PIN screen against the one stored in shared preferences
 * and, on a match, reveals the saved PIN in a dialog. The typed text must equal the stored value
 * under recovery_text_for_private_folder_pin exactly, including case and spaces. A mismatch shows
 * a long toast asking the user to try again. The result dialog's OK button is wired to a
 * LoginRetryClickListener for the same activity.
 */
package app.splash;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import app.media.util.PrefsHolder;
import app.ui.binding.PinDialogBinding;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.Intrinsics;

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R;
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.PrivateFolderLoginActivity;

public final class PinRecoveryClickListener implements View.OnClickListener {
    public final PrivateFolderLoginActivity activity;

    public PinRecoveryClickListener(PrivateFolderLoginActivity activity) {this.activity = activity;}

    @Override
    public final void onClick(View view) {
        PrivateFolderLoginActivity privateFolderLoginActivity = activity;
        PinDialogBinding pinDialogBinding = privateFolderLoginActivity.binding;
        if (pinDialogBinding != null) {
            String obj = String.valueOf(pinDialogBinding.editTextRecoveryTextForLearnPin.getText());
            // An empty field returns silently, with no toast and no preference read.
            if (!(obj.length() == 0)) {
                SharedPreferences prefs = PrefsHolder.prefs;
                if (prefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // If no recovery text was ever saved, getString returns null, which never equals
                // the non-empty input, so the wrong-text toast appears. For example, a stored
                // "blue" and a typed "Blue" also take that path.
                if (!Intrinsics.areEqual(prefs.getString("recovery_text_for_private_folder_pin", null), obj)) {
                    Toast.makeText(privateFolderLoginActivity, privateFolderLoginActivity.getString(R.string.wrong_recovery_text_please_try_again), Toast.LENGTH_LONG).show();
                } else {
                    String string2 = privateFolderLoginActivity.getString(R.string.your_pin);
                    SharedPreferences prefs2 = PrefsHolder.prefs;
                    if (prefs2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    // A missing PIN would be shown as the text "null", because String.valueOf
                    // turns the null from getString into that string.
                    String obj2 = String.valueOf(prefs2.getString("private_folder_pin", null));
                    Context applicationContext = privateFolderLoginActivity.getApplicationContext();
                    AlertDialog.Builder builder = new AlertDialog.Builder(privateFolderLoginActivity);
                    builder.setTitle(string2);
                    builder.setMessage(obj2);
                    LoginRetryClickListener clickListener = new LoginRetryClickListener(privateFolderLoginActivity);
                    // The button label comes from the application context, while the dialog is
                    // built on the activity, which AlertDialog needs for its window.
                    builder.setPositiveButton(applicationContext.getString(R.string.ok), clickListener);
                    Dialog dialog = builder.create();
                    dialog.show();
                }
            }
        } else {
            // The binding must be set up by the activity before this listener can run; otherwise
            // every tap throws here.
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
    }
}
