/*
 * Keeps typed references to the views of one screen layout in final fields, so callers reach them
 * directly instead of looking them up by ID each time. The static inflate builds the view tree
 * without a parent, looks up each required child in a fixed order and hands the found views to the
 * constructor. If any child is absent, inflate throws, so a wrong layout fails as soon as it is
 * inflated rather than at first use.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.AppBarLayout;

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R;

public final class AppBarFrameBinding {

    /**
     * Taken from the frameContainer ID and assigned once in the constructor.
     */
    @NonNull
    public final FrameLayout frameContainer;

    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final ConstraintLayout rootView;

    public AppBarFrameBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppBarLayout appbarLayout, @NonNull FrameLayout frameContainer,
            @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.frameContainer = frameContainer;
        this.toolbar = toolbar;
    }

    /**
     * Inflates activity_preferences unattached. A missing view throws NullPointerException naming
     * its ID.
     */
    @NonNull
    public static AppBarFrameBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent with attachToRoot false returns the layout's own root, not yet placed in
        // any hierarchy, so the caller must attach it, for example with setContentView.
        View root = inflater.inflate(R.layout.activity_preferences, null, false);
        int id;
        // Each step stores its ID in id before searching, so a break leaves id holding the first
        // ID not found and skips the remaining lookups.
        missingId: {
            id = R.id.appbarLayout;
            AppBarLayout appbarLayout = root.findViewById(id);
            if (appbarLayout == null) {
                break missingId;
            }

            id = R.id.frameContainer;
            FrameLayout frameContainer = root.findViewById(id);
            if (frameContainer == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = root.findViewById(id);
            if (toolbar == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
            return new AppBarFrameBinding((ConstraintLayout) root, appbarLayout, frameContainer,
                    toolbar);
        }
        // getResourceName gives the full package:type/entry name, for example ending in
        // ":id/frameContainer" when that lookup failed.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
