/*
 * A stateless ValueCallback<Boolean> shared through its single INSTANCE, so no new object is
 * created for each use. Its onReceiveValue takes no action on the Boolean it receives.
 */
package app.webview.login;

import android.webkit.ValueCallback;

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.login_webviews.LoginInstagramWebViewActivity;

public final class BooleanResultCallback implements ValueCallback<Boolean> {
    public static final BooleanResultCallback INSTANCE = new BooleanResultCallback();

    @Override // android.webkit.ValueCallback
    public void onReceiveValue(Boolean bool) {
        Boolean bool2 = bool;
        int i = LoginInstagramWebViewActivity.KEEP_OPEN_REQUEST_CODE;
    }
}
