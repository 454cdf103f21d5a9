package app.ui.binding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.jzvd.JzvdStd;

/**
 * Pairs the layout root with its video player view. Both are final and set once.
 */
public final class VideoPlayerBinding {

    @NonNull
    public final JzvdStd videoPlayer;
    @NonNull
    public final ConstraintLayout rootView;

    public VideoPlayerBinding(@NonNull ConstraintLayout rootView, @NonNull JzvdStd videoPlayer) {
        this.rootView = rootView;
        this.videoPlayer = videoPlayer;
    }
}
