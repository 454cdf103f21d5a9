/*
 * Gives direct access to the nine child views of one downloaded-file row plus its root. inflate
 * builds the row from list_item_downloaded, attaches it if asked, then looks up each view by ID in
 * turn. The first missing view ends the lookups and raises a NullPointerException with its
 * resource name. Otherwise inflate passes all the views to the constructor, which only stores
 * them, and getRoot returns the row's ConstraintLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R;

/**
 * Views of one row of the downloaded files, held in final fields that the constructor assigns
 * once.
 */
public final class ListItemDownloadedBinding {

    /**
     * Every field is non-null when built through inflate, because the constructor runs only after
     * all nine lookups have found their views.
     */
    @NonNull
    public final AppCompatImageView imageViewFileType;

    @NonNull
    public final AppCompatImageView imageViewItemImage;

    @NonNull
    public final AppCompatImageView imageViewItemTypeIcon;

    @NonNull
    public final AppCompatImageView imageViewPlay;

    @NonNull
    public final AppCompatImageView imageViewPopupMenu;

    @NonNull
    public final AppCompatImageView imageViewShowInfo;

    @NonNull
    public final AppCompatTextView textViewDuration;

    @NonNull
    public final AppCompatTextView textViewFileSize;

    @NonNull
    public final AppCompatTextView textViewTitle;
    /**
     * The inflated row itself, cast from the inflater's result.
     */
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * No checks are made here; any caller other than inflate must pass non-null views itself.
     */
    public ListItemDownloadedBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatImageView imageViewFileType,
            @NonNull AppCompatImageView imageViewItemImage,
            @NonNull AppCompatImageView imageViewItemTypeIcon,
            @NonNull AppCompatImageView imageViewPlay,
            @NonNull AppCompatImageView imageViewPopupMenu,
            @NonNull AppCompatImageView imageViewShowInfo,
            @NonNull AppCompatTextView textViewDuration,
            @NonNull AppCompatTextView textViewFileSize,
            @NonNull AppCompatTextView textViewTitle) {
        this.rootView = rootView;
        this.imageViewFileType = imageViewFileType;
        this.imageViewItemImage = imageViewItemImage;
        this.imageViewItemTypeIcon = imageViewItemTypeIcon;
        this.imageViewPlay = imageViewPlay;
        this.imageViewPopupMenu = imageViewPopupMenu;
        this.imageViewShowInfo = imageViewShowInfo;
        this.textViewDuration = textViewDuration;
        this.textViewFileSize = textViewFileSize;
        this.textViewTitle = textViewTitle;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates list_item_downloaded into parent without attaching it unless attachToParent is true.
     * A missing view throws NullPointerException naming its ID.
     */
    @NonNull
    public static ListItemDownloadedBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false still gives root its layout params from parent,
        // and the inflater returns root rather than parent.
        View root = inflater.inflate(R.layout.list_item_downloaded, parent, false);
        if (attachToParent) {
            // parent is marked nullable but is used here, so attachToParent true needs a non-null
            // parent.
            parent.addView(root);
        }
        // Holds the ID of the current lookup, so after a break it names the view that was missing.
        int id;
        // Any break leaves this labeled block and skips the return, landing on the throw below.
        missingId: {
            id = R.id.imageViewFileType;
            AppCompatImageView imageViewFileType = root.findViewById(id);
            if (imageViewFileType == null) {
                break missingId;
            }

            id = R.id.imageViewItemImage;
            AppCompatImageView imageViewItemImage = root.findViewById(id);
            if (imageViewItemImage == null) {
                break missingId;
            }

            id = R.id.imageViewItemTypeIcon;
            AppCompatImageView imageViewItemTypeIcon = root.findViewById(id);
            if (imageViewItemTypeIcon == null) {
                break missingId;
            }

            id = R.id.imageViewPlay;
            AppCompatImageView imageViewPlay = root.findViewById(id);
            if (imageViewPlay == null) {
                break missingId;
            }

            id = R.id.imageViewPopupMenu;
            AppCompatImageView imageViewPopupMenu = root.findViewById(id);
            if (imageViewPopupMenu == null) {
                break missingId;
            }

            id = R.id.imageViewShowInfo;
            AppCompatImageView imageViewShowInfo = root.findViewById(id);
            if (imageViewShowInfo == null) {
                break missingId;
            }

            id = R.id.textViewDuration;
            AppCompatTextView textViewDuration = root.findViewById(id);
            if (textViewDuration == null) {
                break missingId;
            }

            id = R.id.textViewFileSize;
            AppCompatTextView textViewFileSize = root.findViewById(id);
            if (textViewFileSize == null) {
                break missingId;
            }

            id = R.id.textViewTitle;
            AppCompatTextView textViewTitle = root.findViewById(id);
            if (textViewTitle == null) {
                break missingId;
            }

            // The layout's root must be a ConstraintLayout, or this cast throws
            // ClassCastException.
            return new ListItemDownloadedBinding((ConstraintLayout) root, imageViewFileType,
                    imageViewItemImage, imageViewItemTypeIcon, imageViewPlay, imageViewPopupMenu,
                    imageViewShowInfo, textViewDuration, textViewFileSize, textViewTitle);
        }
        // getResourceName gives the full "package:id/name" form, for example ending in
        // ":id/textViewTitle".
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
