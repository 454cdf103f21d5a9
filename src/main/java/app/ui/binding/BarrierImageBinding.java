/*
 * Holds an image view and two text views of one ConstraintLayout layout in final fields. It has no
 * inflate method, so whoever builds it must find the views and pass them to the constructor.
 */
package app.ui.binding;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class BarrierImageBinding {

    @NonNull
    public final AppCompatImageView imageView;

    @NonNull
    public final AppCompatTextView textView;

    @NonNull
    public final AppCompatTextView subtitleText;
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * Arguments are positional, so the two AppCompatTextView parameters that come last must be
     * given in the order textView, then descriptionText.
     */
    public BarrierImageBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatTextView titleText, @NonNull Barrier barrier1,
            @NonNull AppCompatImageView imageView, @NonNull AppCompatTextView textView,
            @NonNull AppCompatTextView descriptionText) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.textView = textView;
        // The descriptionText argument is stored under the name subtitleText.
        this.subtitleText = descriptionText;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
