/*
 * Binds a dialog layout offering an ad to watch, with a watch button, a text used as a "no" choice
 * and a description. The static inflate creates the tree unattached, looks up those three IDs in
 * order and throws naming the first one it cannot find. getRoot returns the ConstraintLayout to
 * use as the dialog's content.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R;

public final class WatchAdBinding {

    @NonNull
    public final AppCompatButton buttonWatchAd;

    /**
     * A text view, not a button, found by the textViewButtonNo ID. Any click handling has to be
     * attached to it as to any view.
     */
    @NonNull
    public final AppCompatTextView textViewButtonNo;

    @NonNull
    public final AppCompatTextView textViewDescription;
    @NonNull
    public final ConstraintLayout rootView;

    public WatchAdBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatButton buttonWatchAd, @NonNull AppCompatTextView textViewButtonNo,
            @NonNull AppCompatTextView textViewDescription) {
        this.rootView = rootView;
        this.buttonWatchAd = buttonWatchAd;
        this.textViewButtonNo = textViewButtonNo;
        this.textViewDescription = textViewDescription;
    }

    /**
     * Returns the same root each time, to set as the dialog's custom view.
     */
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WatchAdBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated without a parent. The dialog that hosts the root supplies its layout
        // parameters.
        View root = inflater.inflate(R.layout.dialog_view_download_quota_watch_ad, null, false);
        int id;
        // Lookups run in a fixed order: buttonWatchAd, textViewButtonNo, textViewDescription. A
        // break reports the first missing one, since id is set before each search.
        missingId: {
            id = R.id.buttonWatchAd;
            AppCompatButton buttonWatchAd = root.findViewById(id);
            if (buttonWatchAd == null) {
                break missingId;
            }

            id = R.id.textViewButtonNo;
            AppCompatTextView textViewButtonNo = root.findViewById(id);
            if (textViewButtonNo == null) {
                break missingId;
            }

            id = R.id.textViewDescription;
            AppCompatTextView textViewDescription = root.findViewById(id);
            if (textViewDescription == null) {
                break missingId;
            }

            // The cast requires a ConstraintLayout root, otherwise it throws ClassCastException.
            return new WatchAdBinding((ConstraintLayout) root, buttonWatchAd, textViewButtonNo,
                    textViewDescription);
        }
        // Reached only after a break. The message carries the full resource name, for example one
        // ending in ":id/buttonWatchAd".
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
