/*
 * Holds a card, four image slots and three text views from one ConstraintLayout layout. It has no
 * inflate method, so the creator must find every view and pass it in by position. getRoot returns
 * the ConstraintLayout so the binding can be attached or returned as a view.
 */
package app.ui.binding;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.card.MaterialCardView;

public final class CardGridBinding {

    @NonNull
    public final MaterialCardView cardView;

    /**
     * The four image fields map one to one onto the imageFirst through imageFourth parameters, in
     * the same order.
     */
    @NonNull
    public final AppCompatImageView imageFirst;

    @NonNull
    public final AppCompatImageView imageSecond;

    @NonNull
    public final AppCompatImageView imageThird;

    @NonNull
    public final AppCompatImageView imageFourth;

    @NonNull
    public final AppCompatTextView descriptionText;

    @NonNull
    public final AppCompatTextView subtitleText;
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final AppCompatTextView titleText;

    /**
     * Parameter names do not match field names here, so pass arguments by position: detailText
     * fills titleText, and tvSnippetPost fills subtitleText.
     */
    public CardGridBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialCardView cardView,
            @NonNull Barrier barrier1, @NonNull AppCompatImageView imageFirst,
            @NonNull AppCompatImageView imageSecond, @NonNull AppCompatImageView imageThird,
            @NonNull AppCompatImageView imageFourth, @NonNull AppCompatTextView detailText,
            @NonNull AppCompatTextView tvSnippetPost,
            @NonNull AppCompatTextView descriptionText) {
        this.rootView = rootView;
        this.cardView = cardView;
        this.imageFirst = imageFirst;
        this.imageSecond = imageSecond;
        this.imageThird = imageThird;
        this.imageFourth = imageFourth;
        // titleText comes from the detailText parameter.
        this.titleText = detailText;
        // subtitleText comes from the tvSnippetPost parameter. Only the last text parameter goes
        // into the field of the same name, descriptionText.
        this.subtitleText = tvSnippetPost;
        this.descriptionText = descriptionText;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
