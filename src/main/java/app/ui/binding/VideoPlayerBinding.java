/*
 * Binds a video playback screen whose only looked-up child is a JzvdStd player under a
 * ConstraintLayout root. The static inflate builds the layout unattached, finds the player and
 * throws naming its ID if it is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.jzvd.JzvdStd;

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R;

public final class VideoPlayerBinding {

    /**
     * A library player view. Setting up and releasing the media is done by the code using this
     * binding.
     */
    @NonNull
    public final JzvdStd videoPlayer;
    @NonNull
    public final ConstraintLayout rootView;

    public VideoPlayerBinding(@NonNull ConstraintLayout rootView, @NonNull JzvdStd videoPlayer) {
        this.rootView = rootView;
        this.videoPlayer = videoPlayer;
    }

    /**
     * Inflates activity_play_video unattached. A missing view throws NullPointerException naming
     * its ID.
     */
    @NonNull
    public static VideoPlayerBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent leaves the root detached, so the caller must attach it, for example with
        // setContentView.
        View root = inflater.inflate(R.layout.activity_play_video, null, false);
        int id;
        // With a single lookup, the only ID a break can report is videoPlayer.
        missingId: {
            id = R.id.videoPlayer;
            JzvdStd videoPlayer = root.findViewById(id);
            if (videoPlayer == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the layout root is not a ConstraintLayout.
            return new VideoPlayerBinding((ConstraintLayout) root, videoPlayer);
        }
        // Resolves the failed ID to its full package:type/entry name for the exception message.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
