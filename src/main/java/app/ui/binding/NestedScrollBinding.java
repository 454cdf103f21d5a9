/*
 * Holds references to views inside a layout whose root is a NestedScrollView: three visibility
 * groups, an image, a content area, a list, two text views and a divider. There is no inflate
 * here, so the creator finds all the views and passes them to the constructor. The scroll view
 * itself is kept as scrollView.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

public final class NestedScrollBinding {

    /**
     * A ConstraintLayout Group: setting its visibility changes every view it references at once.
     * The same holds for groupSecond and groupThird.
     */
    @NonNull
    public final Group groupFirst;

    @NonNull
    public final Group groupSecond;

    @NonNull
    public final Group groupThird;

    @NonNull
    public final AppCompatImageView imageView;

    @NonNull
    public final RelativeLayout contentLayout;

    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final AppCompatTextView descriptionText;

    /**
     * Held as a plain View because only its common View behaviour, such as visibility, is needed
     * through this field.
     */
    @NonNull
    public final View divider;

    @NonNull
    public final AppCompatTextView titleText;

    /**
     * Fourteen parameters in a fixed order. Arguments of the same type, such as the three Group or
     * the three AppCompatTextView parameters, are easy to swap without any compile error.
     */
    public NestedScrollBinding(@NonNull NestedScrollView rootView, @NonNull Barrier barrier,
            @NonNull MaterialCardView cardView, @NonNull Group groupFirst,
            @NonNull Group groupSecond, @NonNull Group groupThird,
            @NonNull AppCompatImageView imageView, @NonNull RelativeLayout contentLayout,
            @NonNull ProgressBar loadingProgressBar, @NonNull RecyclerView recyclerView,
            @NonNull AppCompatTextView titleText, @NonNull AppCompatTextView subtitleText,
            @NonNull AppCompatTextView descriptionText, @NonNull View divider) {
        // The root NestedScrollView goes into scrollView. There is no rootView field or getRoot,
        // so callers attach scrollView as the root.
        this.scrollView = rootView;
        this.groupFirst = groupFirst;
        this.groupSecond = groupSecond;
        this.groupThird = groupThird;
        this.imageView = imageView;
        this.contentLayout = contentLayout;
        this.recyclerView = recyclerView;
        // The titleText and descriptionText parameters go into the fields of the same names. The
        // subtitleText parameter sits between them in the list.
        this.titleText = titleText;
        this.descriptionText = descriptionText;
        this.divider = divider;
    }

}
