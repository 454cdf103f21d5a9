/*
 * Saves a new private-folder PIN together with the recovery text the user typed, then warns the
 * user not to forget the PIN. The PIN comes from the activity's pin field, and the recovery text
 * from editTextRecoveryText. Both are written to shared preferences under the keys that
 * PinRecoveryClickListener reads back. Afterwards the keyboard is hidden and an Important dialog
 * appears, whose OK button runs PinChangeClickListener.
 */
package app.splash;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import app.media.util.PrefsHolder;
import app.ui.binding.PinDialogBinding;
import app.ui.util.KeyboardUtilsKt;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.Intrinsics;

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R;
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.PrivateFolderLoginActivity;

public final class SavePinClickListener implements View.OnClickListener {
    public final PrivateFolderLoginActivity activity;

    public SavePinClickListener(PrivateFolderLoginActivity activity) {this.activity = activity;}

    @Override
    public final void onClick(View view) {
        PrivateFolderLoginActivity privateFolderLoginActivity = activity;
        PinDialogBinding pinDialogBinding = privateFolderLoginActivity.binding;
        if (pinDialogBinding != null) {
            String obj = String.valueOf(pinDialogBinding.editTextRecoveryText.getText());
            // Without recovery text nothing is stored and no message appears, so this listener
            // never saves a PIN unless recovery text is saved with it.
            if (!(obj.length() == 0)) {
                // The PIN is taken as the activity holds it at tap time; a null value would be
                // stored as null under the key.
                String pin = privateFolderLoginActivity.pin;
                SharedPreferences prefs = PrefsHolder.prefs;
                if (prefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // Two separate edits, each applied with apply(): the PIN is written first and the
                // recovery text second. Both are visible in memory at once, while the disk write
                // happens in the background.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("private_folder_pin", pin);
                editor.apply();
                SharedPreferences prefs2 = PrefsHolder.prefs;
                if (prefs2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                SharedPreferences.Editor editor2 = prefs2.edit();
                editor2.putString("recovery_text_for_private_folder_pin", obj);
                editor2.apply();
                PinDialogBinding pinDialogBinding2 = privateFolderLoginActivity.binding;
                // The binding is read again after the saves; if it has become null, the values are
                // already stored when this throws.
                if (pinDialogBinding2 != null) {
                    AppCompatEditText appCompatEditText = pinDialogBinding2.editTextRecoveryText;
                    // The keyboard is closed against the recovery field's window before the
                    // warning dialog opens.
                    KeyboardUtilsKt.hideKeyboard(privateFolderLoginActivity, appCompatEditText);
                    String string = privateFolderLoginActivity.getString(R.string.important);
                    String string2 = privateFolderLoginActivity.getString(R.string.dont_forget_your_pin_warning_message);
                    Context applicationContext = privateFolderLoginActivity.getApplicationContext();
                    AlertDialog.Builder builder = new AlertDialog.Builder(privateFolderLoginActivity);
                    builder.setTitle(string);
                    builder.setMessage(string2);
                    // The warning's OK button carries a PinChangeClickListener for the same
                    // activity.
                    PinChangeClickListener clickListener = new PinChangeClickListener(privateFolderLoginActivity);
                    builder.setPositiveButton(applicationContext.getString(R.string.ok), clickListener);
                    Dialog dialog = builder.create();
                    dialog.show();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        throw null;
    }
}
