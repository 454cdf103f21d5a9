/*
 * Binds a web page screen whose root is a SwipeRefreshLayout holding a progress bar, a nested
 * refresh layout, a text view and a WebView. The static inflate creates the tree unattached, looks
 * up the four children in order and throws naming the first missing ID. There is no getRoot, so
 * the refreshLayout field serves as the root to attach.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R;

public final class SwipeWebBinding {
    /**
     * The layout root itself, received through the cast in inflate rather than a lookup.
     */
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
     * refreshLayout and webRefreshLayout have the same type, so swapping the first and third
     * arguments would still compile.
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

    /**
     * Inflates activity_login_webview unattached. The root is the refresh layout itself, so
     * webRefreshLayout is found as the root. A missing view throws NullPointerException naming its
     * ID.
     */
    @NonNull
    public static SwipeWebBinding inflate(@NonNull LayoutInflater inflater) {
        // The returned root is detached. The caller attaches refreshLayout, for example with
        // setContentView.
        View root = inflater.inflate(R.layout.activity_login_webview, null, false);
        int id;
        // id is set before each of the four lookups, so a break leaves it naming the view that was
        // not found.
        missingId: {
            id = R.id.progressBar;
            ProgressBar progressBar = root.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.webRefreshLayout;
            // findViewById also matches the root itself, so if the root carries this ID,
            // webRefreshLayout and refreshLayout reference the same object.
            SwipeRefreshLayout webRefreshLayout = root.findViewById(id);
            if (webRefreshLayout == null) {
                break missingId;
            }

            id = R.id.textView;
            TextView textView = root.findViewById(id);
            if (textView == null) {
                break missingId;
            }

            id = R.id.webView;
            // The generic findViewById casts to WebView, so a view of another class under this ID
            // throws ClassCastException rather than returning null.
            WebView webView = root.findViewById(id);
            if (webView == null) {
                break missingId;
            }

            // The cast requires the layout root to be a SwipeRefreshLayout, otherwise it throws
            // ClassCastException.
            return new SwipeWebBinding((SwipeRefreshLayout) root, progressBar, webRefreshLayout,
                    textView, webView);
        }
        // Reached only through a break. The message ends with the full name of the failed ID, for
        // example ":id/webView".
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
