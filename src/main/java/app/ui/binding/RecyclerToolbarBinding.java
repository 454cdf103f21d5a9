/*
 * Gives typed access to a screen made of an app bar, a toolbar and a list. The static inflate
 * creates the layout unattached, requires appbarLayout, recyclerView and toolbar in that order,
 * and throws naming the first missing one. The constructor keeps the list, the toolbar and the
 * ConstraintLayout root in final fields for the screen code to configure.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R;

public final class RecyclerToolbarBinding {

    /**
     * The list to which the screen code attaches an adapter and a layout manager.
     */
    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final ConstraintLayout rootView;

    public RecyclerToolbarBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppBarLayout appbarLayout, @NonNull RecyclerView recyclerView,
            @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.toolbar = toolbar;
    }

    /**
     * Inflates activity_family_apps unattached. A missing view throws NullPointerException naming
     * its ID.
     */
    @NonNull
    public static RecyclerToolbarBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated without a parent, so the caller must attach the returned root, for example with
        // setContentView.
        View root = inflater.inflate(R.layout.activity_family_apps, null, false);
        int id;
        // id is set before each lookup, so after a break it still names the view that was missing.
        missingId: {
            id = R.id.appbarLayout;
            // appbarLayout must exist for inflate to succeed, even though only the list and
            // toolbar are exposed as fields.
            AppBarLayout appbarLayout = root.findViewById(id);
            if (appbarLayout == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            RecyclerView recyclerView = root.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = root.findViewById(id);
            if (toolbar == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
            return new RecyclerToolbarBinding((ConstraintLayout) root, appbarLayout, recyclerView,
                    toolbar);
        }
        // Reached only after a break. The message ends with the full resource name, such as one
        // ending in ":id/recyclerView".
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
