/*
 * Gives typed access to a screen with a header, a content area, a frame container and a toolbar
 * under a ConstraintLayout root. The static inflate creates the tree unattached, looks up four IDs
 * in a fixed order and throws naming the first one not found. Only the content area, the frame
 * container, the toolbar and the root are kept in fields for the screen code.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R;

public final class RelativeToolbarBinding {

    @NonNull
    public final RelativeLayout contentLayout;

    /**
     * A FrameLayout found by the frameContainer ID, available for content such as a fragment to be
     * placed in.
     */
    @NonNull
    public final FrameLayout frameContainer;

    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * Parameter order is contentLayout, frameContainer, headerLayout, toolbar. The three layout
     * parameters follow their lookup order in inflate.
     */
    public RelativeToolbarBinding(@NonNull ConstraintLayout rootView,
            @NonNull RelativeLayout contentLayout, @NonNull FrameLayout frameContainer,
            @NonNull RelativeLayout headerLayout, @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.frameContainer = frameContainer;
        this.toolbar = toolbar;
    }

    /**
     * Inflates activity_private_folder_files unattached. A missing view throws NullPointerException
     * naming its ID.
     */
    @NonNull
    public static RelativeToolbarBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the returned root is not yet attached and has no parent layout
        // parameters.
        View root = inflater.inflate(R.layout.activity_private_folder_files, null, false);
        int id;
        // Each step records its ID in id before searching, so a break reports exactly the view
        // that failed and skips the rest.
        missingId: {
            id = R.id.contentLayout;
            RelativeLayout contentLayout = root.findViewById(id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.frameContainer;
            FrameLayout frameContainer = root.findViewById(id);
            if (frameContainer == null) {
                break missingId;
            }

            id = R.id.headerLayout;
            // headerLayout is required: if it is missing, inflate throws even when the other three
            // views exist.
            RelativeLayout headerLayout = root.findViewById(id);
            if (headerLayout == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = root.findViewById(id);
            if (toolbar == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout, otherwise the cast throws ClassCastException.
            return new RelativeToolbarBinding((ConstraintLayout) root, contentLayout,
                    frameContainer, headerLayout, toolbar);
        }
        // The message ends with the full resource name of the failed lookup, such as one ending in
        // ":id/headerLayout".
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
