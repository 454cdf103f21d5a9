/*
 * Binds a bottom sheet layout made of a content area and a text view under a ConstraintLayout
 * root. The static inflate builds it with no parent, looks up contentLayout and then textView, and
 * throws naming whichever is missing first. The caller then places the root inside the bottom
 * sheet.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R;

public final class RelativeTextBinding {

    @NonNull
    public final RelativeLayout contentLayout;

    /**
     * Filled from the textView ID. Callers can set the sheet's text through this field.
     */
    @NonNull
    public final AppCompatTextView textView;
    @NonNull
    public final ConstraintLayout rootView;

    public RelativeTextBinding(@NonNull ConstraintLayout rootView,
            @NonNull RelativeLayout contentLayout, @NonNull AppCompatTextView textView) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.textView = textView;
    }

    /**
     * Inflates bottomsheet_exit_app unattached. A missing view throws NullPointerException naming
     * its ID.
     */
    @NonNull
    public static RelativeTextBinding inflate(@NonNull LayoutInflater inflater) {
        // The root is created detached. The bottom sheet that receives it supplies its layout
        // parameters.
        View root = inflater.inflate(R.layout.bottomsheet_exit_app, null, false);
        int id;
        // With two lookups, a break leaves id as either contentLayout or textView. If both are
        // missing, contentLayout is reported because it is checked first.
        missingId: {
            id = R.id.contentLayout;
            RelativeLayout contentLayout = root.findViewById(id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.textView;
            AppCompatTextView textView = root.findViewById(id);
            if (textView == null) {
                break missingId;
            }

            // The cast assumes the layout's root is a ConstraintLayout, otherwise it throws
            // ClassCastException.
            return new RelativeTextBinding((ConstraintLayout) root, contentLayout, textView);
        }
        // Resolves id to its full resource name so the exception names the missing view.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
