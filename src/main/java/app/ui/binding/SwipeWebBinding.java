package app.ui.binding;

import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Views of one inflated layout. The constructor sets each field once, and nothing reassigns it.
 */
public final class SwipeWebBinding {
    @NonNull
    public final SwipeRefreshLayout refreshLayout;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final SwipeRefreshLayout webRefreshLayout;

    @NonNull
    public final TextView textView;

    @NonNull
    public final WebView webView;

    /**
     * refreshLayout and webRefreshLayout have the same type. A call that swaps them still
     * compiles, but each field then holds the other view.
     */
    public SwipeWebBinding(@NonNull SwipeRefreshLayout refreshLayout,
            @NonNull ProgressBar progressBar,
            @NonNull SwipeRefreshLayout webRefreshLayout, @NonNull TextView textView,
            @NonNull WebView webView) {
        this.refreshLayout = refreshLayout;
        this.progressBar = progressBar;
        this.webRefreshLayout = webRefreshLayout;
        this.textView = textView;
        this.webView = webView;
    }

}
