/*
 * Keeps the image view and text view of a horizontal list item layout, with its ConstraintLayout
 * root. No inflate is provided, so the creator finds the views and passes them in.
 */
package app.ui.binding;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class ListItemFamilyAppsHorizontalBinding {

    @NonNull
    public final AppCompatImageView imageView;

    @NonNull
    public final AppCompatTextView textView;
    @NonNull
    public final ConstraintLayout rootView;

    public ListItemFamilyAppsHorizontalBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatImageView imageView, @NonNull AppCompatTextView textView) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.textView = textView;
    }

    /**
     * Returns the stored root; an adapter can use it as the item view.
     */
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
