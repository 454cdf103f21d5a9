/*
 * Switches the PIN screen into recovery mode. It hides the left and right layouts, shows the
 * container holding the recovery field, and opens the keyboard on editTextRecoveryTextForLearnPin.
 * That is the field whose text PinRecoveryClickListener later checks.
 */
package app.splash;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import app.ui.binding.PinDialogBinding;

import kotlin.jvm.internal.Intrinsics;

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.PrivateFolderLoginActivity;

public final class ShowRecoveryFieldsListener implements View.OnClickListener {
    public final PrivateFolderLoginActivity activity;

    public ShowRecoveryFieldsListener(PrivateFolderLoginActivity activity) {this.activity = activity;}

    @Override
    public final void onClick(View view) {
        PrivateFolderLoginActivity privateFolderLoginActivity = activity;
        PinDialogBinding pinDialogBinding = privateFolderLoginActivity.binding;
        if (pinDialogBinding != null) {
            // 8 is View.GONE, so both layouts give up their space in the layout; the 0 below is
            // View.VISIBLE.
            pinDialogBinding.layoutLeft.setVisibility(8);
            // The binding is read again before each step, and a null at any point throws, leaving
            // the earlier visibility changes in place.
            PinDialogBinding pinDialogBinding2 = privateFolderLoginActivity.binding;
            if (pinDialogBinding2 != null) {
                pinDialogBinding2.layoutRight.setVisibility(8);
                PinDialogBinding pinDialogBinding3 = privateFolderLoginActivity.binding;
                if (pinDialogBinding3 != null) {
                    pinDialogBinding3.containerLayout.setVisibility(0);
                    PinDialogBinding pinDialogBinding4 = privateFolderLoginActivity.binding;
                    if (pinDialogBinding4 != null) {
                        AppCompatEditText appCompatEditText = pinDialogBinding4.editTextRecoveryTextForLearnPin;
                        // The keyboard is opened only after the container is visible, so the field
                        // it targets is already shown.
                        privateFolderLoginActivity.autoOpenPinViewKeyboard(appCompatEditText);
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        throw null;
    }
}
