/*
 * Links the pull-to-refresh gesture of a SwipeRefreshLayout to the login web view activity this
 * listener was built with. Each time the gesture fires, it calls that activity's refresh method.
 */
package app.webview.login;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import kotlin.jvm.internal.Intrinsics;

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.login_webviews.LoginInstagramWebViewActivity;

public final class WebViewRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final LoginInstagramWebViewActivity activity;

    public WebViewRefreshListener(LoginInstagramWebViewActivity loginInstagramWebViewActivity) {
        this.activity = loginInstagramWebViewActivity;
    }

    @Override // androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
    public final void onRefresh() {
        LoginInstagramWebViewActivity loginInstagramWebViewActivity = this.activity;
        int i = LoginInstagramWebViewActivity.KEEP_OPEN_REQUEST_CODE;
        // This listener calls only refresh on the activity and never touches the layout, so ending
        // the refresh indicator is left to other code.
        loginInstagramWebViewActivity.refresh();
    }
}
