package app.splash;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.widget.AppCompatEditText;

import app.media.util.PrefsHolder;
import app.ui.binding.PinDialogBinding;

import e.b.c.AlertDialog;

import j.q.b.Intrinsics;

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R;
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.PrivateFolderLoginActivity;

/**
 * Stores the chosen PIN together with a recovery text, then warns the user not to forget the PIN.
 */
public final class SavePinClickListener implements View.OnClickListener {
    public final PrivateFolderLoginActivity activity;

    public SavePinClickListener(PrivateFolderLoginActivity activity) {this.activity = activity;}

    @Override
    public final void onClick(View view) {
        PrivateFolderLoginActivity privateFolderLoginActivity = activity;
        Intrinsics.e(privateFolderLoginActivity, "this$0");
        PinDialogBinding pinDialogBinding = privateFolderLoginActivity.binding;
        if (pinDialogBinding != null) {
            String obj = String.valueOf(pinDialogBinding.editTextRecoveryText.getText());
            // Empty recovery text ends the click with nothing saved, so a PIN is only ever stored
            // alongside a non-empty recovery text.
            if (!(obj.length() == 0)) {
                String pin = privateFolderLoginActivity.pin;
                SharedPreferences prefs = PrefsHolder.prefs;
                if (prefs == null) {
                    Intrinsics.k("prefs");
                    throw null;
                }
                // Two separate apply() calls: each updates memory at once and writes to disk in
                // the background, so later reads in this process see both values.
                SharedPreferences.Editor editor = prefs.edit();
                Intrinsics.d(editor, "prefs.edit()");
                // These key names must match the ones PinRecoveryClickListener reads back.
                editor.putString("private_folder_pin", pin);
                editor.apply();
                SharedPreferences prefs2 = PrefsHolder.prefs;
                if (prefs2 == null) {
                    Intrinsics.k("prefs");
                    throw null;
                }
                SharedPreferences.Editor editor2 = prefs2.edit();
                Intrinsics.d(editor2, "prefs.edit()");
                editor2.putString("recovery_text_for_private_folder_pin", obj);
                editor2.apply();
                // Binding is read again before the UI steps; if it is null by now, the values are
                // already saved when the branch below throws.
                PinDialogBinding pinDialogBinding2 = privateFolderLoginActivity.binding;
                if (pinDialogBinding2 != null) {
                    AppCompatEditText appCompatEditText = pinDialogBinding2.editTextRecoveryText;
                    Intrinsics.d(appCompatEditText, "binding.editTextRecoveryText");
                    h.c.y.a.H(privateFolderLoginActivity, appCompatEditText);
                    String string = privateFolderLoginActivity.getString(R.string.important);
                    Intrinsics.d(string, "getString(R.string.important)");
                    String string2 = privateFolderLoginActivity.getString(R.string.dont_forget_your_pin_warning_message);
                    Intrinsics.d(string2, "getString(R.string.dont_forget_your_pin_warning_message)");
                    Context applicationContext = privateFolderLoginActivity.getApplicationContext();
                    Intrinsics.d(applicationContext, "activity.applicationContext");
                    AlertDialog.Builder builder = new AlertDialog.Builder(privateFolderLoginActivity);
                    AlertController.AlertParams params = builder.a;
                    params.d = string;
                    params.f = string2;
                    // OK continues through PinChangeClickListener for this activity.
                    PinChangeClickListener clickListener = new PinChangeClickListener(privateFolderLoginActivity);
                    builder.c(applicationContext.getString(R.string.ok), clickListener);
                    Dialog dialog = builder.a();
                    Intrinsics.d(dialog, "builder.create()");
                    dialog.show();
                    // Returning here keeps execution from falling into the binding failure below
                    // once the dialog is shown.
                    return;
                }
                Intrinsics.k("binding");
                throw null;
            }
            return;
        }
        Intrinsics.k("binding");
        throw null;
    }
}
