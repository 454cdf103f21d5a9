package app.ui.binding;

import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Final view references from one inflated layout, assigned only in the constructor.
 */
public final class RelativeToolbarBinding {

    @NonNull
    public final RelativeLayout contentLayout;

    @NonNull
    public final FrameLayout frameContainer;

    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * contentLayout and headerLayout are both RelativeLayout. Calls must follow the signature
     * order, because the compiler cannot catch a swap.
     */
    public RelativeToolbarBinding(@NonNull ConstraintLayout rootView,
            @NonNull RelativeLayout contentLayout, @NonNull FrameLayout frameContainer,
            @NonNull RelativeLayout headerLayout, @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.frameContainer = frameContainer;
        this.toolbar = toolbar;
    }
}
