/*
 * Holds the views of one inflated downloading list row in final fields, each assigned once by the
 * constructor: five images, a progress bar, four text views and the root layout that getRoot
 * returns. Callers reach every view through these fields instead of looking it up again.
 */
package app.ui.binding;

import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.card.MaterialCardView;

public final class ListItemDownloadingBinding {

    @NonNull
    public final AppCompatImageView imageFirst;

    @NonNull
    public final AppCompatImageView imageSecond;

    @NonNull
    public final AppCompatImageView imageThird;

    @NonNull
    public final AppCompatImageView imageFourth;

    @NonNull
    public final AppCompatImageView imageFifth;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final AppCompatTextView detailText;

    @NonNull
    public final AppCompatTextView titleText;

    @NonNull
    public final AppCompatTextView subtitleText;

    @NonNull
    public final AppCompatTextView statusText;
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * Arguments are matched by position. The text views come in the order status, subtitle,
     * detail, title, which differs from the field order, so a caller must follow this parameter
     * list and not the fields.
     */
    public ListItemDownloadingBinding(@NonNull ConstraintLayout rootView,
            @NonNull MaterialCardView cardView, @NonNull AppCompatImageView imageFirst,
            @NonNull AppCompatImageView imageSecond, @NonNull AppCompatImageView imageThird,
            @NonNull AppCompatImageView imageFourth, @NonNull AppCompatImageView imageFifth,
            @NonNull ProgressBar progressBar, @NonNull AppCompatTextView statusText,
            @NonNull AppCompatTextView subtitleText, @NonNull AppCompatTextView detailText,
            @NonNull AppCompatTextView titleText) {
        this.rootView = rootView;
        this.imageFirst = imageFirst;
        this.imageSecond = imageSecond;
        this.imageThird = imageThird;
        this.imageFourth = imageFourth;
        this.imageFifth = imageFifth;
        this.progressBar = progressBar;
        this.detailText = detailText;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.statusText = statusText;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
