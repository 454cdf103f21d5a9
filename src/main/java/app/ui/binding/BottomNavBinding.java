/*
 * Gives typed access to the main screen's content area, bottom navigation bar, fragment container
 * and toolbar. The static inflate creates the layout unattached, finds the four children in order
 * and builds the binding. If a child is missing, the lookup stops there and inflate throws an
 * exception naming that ID. Once built, the object only holds references, and all the fields are
 * final.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R;

public final class BottomNavBinding {

    @NonNull
    public final BottomNavigationView bottomNavigation;

    @NonNull
    public final RelativeLayout contentLayout;

    /**
     * The FrameLayout that fragments can be placed into, found by the fragmentContainer ID.
     */
    @NonNull
    public final FrameLayout fragmentContainer;

    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * Arguments go in the order contentLayout, bottomNavigation, fragmentContainer, toolbar, which
     * is the same order inflate looks them up in.
     */
    public BottomNavBinding(@NonNull ConstraintLayout rootView,
            @NonNull RelativeLayout contentLayout, @NonNull BottomNavigationView bottomNavigation,
            @NonNull FrameLayout fragmentContainer, @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.bottomNavigation = bottomNavigation;
        this.fragmentContainer = fragmentContainer;
        this.toolbar = toolbar;
    }

    /**
     * Inflates activity_main unattached. A missing view throws NullPointerException naming its ID.
     */
    @NonNull
    public static BottomNavBinding inflate(@NonNull LayoutInflater inflater) {
        // The root comes back detached because no parent is given. Its layout parameters are only
        // applied once the caller attaches it, for example through setContentView.
        View root = inflater.inflate(R.layout.activity_main, null, false);
        int id;
        // A break leaves the block with id still set to the ID that failed. For example, if both
        // bottomNavigation and toolbar are missing, the error names bottomNavigation because it is
        // checked first.
        missingId: {
            id = R.id.contentLayout;
            RelativeLayout contentLayout = root.findViewById(id);
            if (contentLayout == null) {
                break missingId;
            }

            // The generic findViewById casts to the declared type, so a view with this ID but of
            // another class throws ClassCastException here instead of returning null.
            id = R.id.bottomNavigation;
            BottomNavigationView bottomNavigation = root.findViewById(id);
            if (bottomNavigation == null) {
                break missingId;
            }

            id = R.id.fragmentContainer;
            FrameLayout fragmentContainer = root.findViewById(id);
            if (fragmentContainer == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = root.findViewById(id);
            if (toolbar == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout, otherwise the cast throws ClassCastException.
            return new BottomNavBinding((ConstraintLayout) root, contentLayout, bottomNavigation,
                    fragmentContainer, toolbar);
        }
        // Reached only through a break. The message ends with the full resource name, such as one
        // ending in ":id/toolbar".
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
