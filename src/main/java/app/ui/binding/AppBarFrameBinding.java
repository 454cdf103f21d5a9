package app.ui.binding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Views of one inflated layout, exposed as final fields that the constructor assigns exactly once.
 */
public final class AppBarFrameBinding {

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
}
