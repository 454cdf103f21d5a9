/*
 * Binds a dialog layout that shows another app's icon, name and description, with an install
 * button and a close icon. The static inflate builds the tree unattached, checks five IDs in a
 * fixed order and throws naming the first one it cannot find. If all five are found, the
 * constructor keeps the views and the ConstraintLayout root for the dialog code to use.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R;

public final class OtherAppAdBinding {

    /**
     * Taken from the buttonInstallApp ID. Attaching click handling is left to the code that shows
     * the dialog.
     */
    @NonNull
    public final AppCompatButton buttonInstallApp;

    @NonNull
    public final AppCompatImageView imageViewAppIcon;

    @NonNull
    public final AppCompatImageView imageViewCloseDialog;

    @NonNull
    public final AppCompatTextView textViewAppName;
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * The parameter order matches the lookup order in inflate. textViewDescription is the last
     * argument.
     */
    public OtherAppAdBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatButton buttonInstallApp,
            @NonNull AppCompatImageView imageViewAppIcon,
            @NonNull AppCompatImageView imageViewCloseDialog,
            @NonNull AppCompatTextView textViewAppName,
            @NonNull AppCompatTextView textViewDescription) {
        this.rootView = rootView;
        this.buttonInstallApp = buttonInstallApp;
        this.imageViewAppIcon = imageViewAppIcon;
        this.imageViewCloseDialog = imageViewCloseDialog;
        this.textViewAppName = textViewAppName;
    }

    /**
     * The returned ConstraintLayout is the view to set as the dialog's content.
     */
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OtherAppAdBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent means the root has no layout parameters from a container yet. The dialog
        // that receives it provides them.
        View root = inflater.inflate(R.layout.dialog_view_other_app_ad, null, false);
        int id;
        // Each of the five steps assigns id before its lookup. A break therefore leaves id
        // pointing at the failing view, and the later lookups are skipped.
        missingId: {
            id = R.id.buttonInstallApp;
            AppCompatButton buttonInstallApp = root.findViewById(id);
            if (buttonInstallApp == null) {
                break missingId;
            }

            id = R.id.imageViewAppIcon;
            AppCompatImageView imageViewAppIcon = root.findViewById(id);
            if (imageViewAppIcon == null) {
                break missingId;
            }

            id = R.id.imageViewCloseDialog;
            AppCompatImageView imageViewCloseDialog = root.findViewById(id);
            if (imageViewCloseDialog == null) {
                break missingId;
            }

            id = R.id.textViewAppName;
            AppCompatTextView textViewAppName = root.findViewById(id);
            if (textViewAppName == null) {
                break missingId;
            }

            // textViewDescription must also be present, or inflate throws even though the other
            // four views were found.
            id = R.id.textViewDescription;
            AppCompatTextView textViewDescription = root.findViewById(id);
            if (textViewDescription == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout for this cast to succeed, otherwise it throws
            // ClassCastException.
            return new OtherAppAdBinding((ConstraintLayout) root, buttonInstallApp, imageViewAppIcon,
                    imageViewCloseDialog, textViewAppName, textViewDescription);
        }
        // getResourceName resolves id to its full package:type/entry form. If id had no resource
        // entry, it would throw Resources.NotFoundException instead of the NullPointerException
        // below.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
