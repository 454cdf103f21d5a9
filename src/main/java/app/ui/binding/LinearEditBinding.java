/*
 * Binds the content of a dialog layout that holds two edit fields and a description text under a
 * LinearLayout root. The static inflate builds the layout with no parent, looks up editText,
 * editTextLarge and textViewDescription in that order, and throws naming the first one it cannot
 * find. getRoot returns the LinearLayout, ready to be set as a dialog's custom view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R;

public final class LinearEditBinding {

    @NonNull
    public final AppCompatEditText editText;

    @NonNull
    public final AppCompatEditText editTextLarge;

    @NonNull
    public final AppCompatTextView textViewDescription;
    @NonNull
    public final LinearLayout rootView;

    public LinearEditBinding(@NonNull LinearLayout rootView, @NonNull AppCompatEditText editText,
            @NonNull AppCompatEditText editTextLarge,
            @NonNull AppCompatTextView textViewDescription) {
        this.rootView = rootView;
        this.editText = editText;
        this.editTextLarge = editTextLarge;
        this.textViewDescription = textViewDescription;
    }

    /**
     * Returns the same LinearLayout on every call; nothing is inflated again.
     */
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LinearEditBinding inflate(@NonNull LayoutInflater inflater) {
        // The view is created unattached. The dialog or container that later adds it supplies its
        // layout parameters.
        View root = inflater.inflate(R.layout.dialog_content_edit_text, null, false);
        int id;
        // The lookups run in a fixed order, so the error always names the earliest missing ID
        // among the three.
        missingId: {
            id = R.id.editText;
            AppCompatEditText editText = root.findViewById(id);
            if (editText == null) {
                break missingId;
            }

            // findViewById searches the root and all its descendants, so these views may sit at
            // any depth in the layout.
            id = R.id.editTextLarge;
            AppCompatEditText editTextLarge = root.findViewById(id);
            if (editTextLarge == null) {
                break missingId;
            }

            id = R.id.textViewDescription;
            AppCompatTextView textViewDescription = root.findViewById(id);
            if (textViewDescription == null) {
                break missingId;
            }

            // The cast requires the layout's root to be a LinearLayout, otherwise it throws
            // ClassCastException.
            return new LinearEditBinding((LinearLayout) root, editText, editTextLarge,
                    textViewDescription);
        }
        // Only reachable when a lookup returned null. The message carries the full resource name,
        // for example one ending in ":id/editTextLarge".
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
