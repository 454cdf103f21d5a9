package app.ui.binding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Root, content layout and text view of one inflated layout. The references are final and set only
 * by the constructor.
 */
public final class RelativeTextBinding {

    @NonNull
    public final RelativeLayout contentLayout;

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
}
