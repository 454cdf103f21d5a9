/*
 * Holds an inner ConstraintLayout, an image and two text views of one layout, plus its root. There
 * is no inflate or getRoot, so the creator finds the views and uses rootView directly.
 */
package app.ui.binding;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class TwoLayoutBinding {

    @NonNull
    public final ConstraintLayout innerLayout;

    @NonNull
    public final AppCompatImageView imageView;

    @NonNull
    public final AppCompatTextView textView;

    @NonNull
    public final AppCompatTextView textViewSecondary;
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * Both the root and innerLayout are ConstraintLayout, and both texts are AppCompatTextView, so
     * swapping arguments of the same type still compiles.
     */
    public TwoLayoutBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout innerLayout, @NonNull AppCompatImageView imageView,
            @NonNull AppCompatTextView textView, @NonNull AppCompatTextView textViewSecondary) {
        this.rootView = rootView;
        this.innerLayout = innerLayout;
        this.imageView = imageView;
        this.textView = textView;
        this.textViewSecondary = textViewSecondary;
    }
}
