/*
 * Completes an Instagram web login by requesting the signed-in user's profile with the session
 * cookies the login activity captured. It saves the account to shared preferences and closes the
 * activity with a result. The activity supplies requestData for the request and cookie for
 * storage. load blocks on the network call, so it must run off the main thread.
 */
package app.webview.login

import android.app.Activity
import app.media.util.FirebaseAnalyticsLogger
import app.media.util.PrefsHolder
import java.util.concurrent.TimeUnit
import app.log.Timber
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities.login_webviews.LoginInstagramWebViewActivity

class InstagramAccountLoader(
    private val activity: LoginInstagramWebViewActivity
) {

    // Fetches the logged-in account's profile, stores it with the session cookie and closes the login screen
    fun load() {
        // With no request data there is nothing to send, so load returns and leaves the activity
        // open.
        val requestData = activity.requestData ?: return
        val url = String.format(
            "https://i.instagram.com/api/v1/users/%s/info",
            requestData.cookieDsUserId
        )
        // Each call builds a new client with an 8 second connect timeout and a 10 second read
        // timeout.
        val client = OkHttpClient.Builder().connectTimeout(8, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build()
        val requestBuilder = Request.Builder()
        requestBuilder.addHeader(
            "User-Agent",
            "Instagram 9.5.2 (iPhone7,2; iPhone OS 9_3_3; en_US; en-US; scale=2.00; 750x1334) AppleWebKit/420+"
        )
        requestBuilder.addHeader("Referer", "https://instagram.com")
        // The session is sent as one Cookie header built from the two captured values.
        requestBuilder.addHeader(
            "Cookie",
            "ds_user_id=" + requestData.cookieDsUserId + ";sessionid=" + requestData.cookieSessionId
        )
        requestBuilder.url(url)
        // This is a synchronous call, so a network error or timeout throws from here, outside the
        // try below, to the caller.
        val response = client.newCall(requestBuilder.build()).execute()
        // On a non-success status nothing further happens and the activity stays open.
        if (response.isSuccessful) {
            // A response body can be read only once, so it is kept as a string before being
            // closed.
            val body = response.body?.string()
            response.body?.close()
            try {
                // A null body or any missing field throws inside the try, which sends control to
                // the failure branch.
                val userJson = JSONObject(body!!)
                    .getJSONObject("user")
                val username = userJson.getString("username")
                val profilePic = userJson.getString("profile_pic_url")
                val cookie = activity.cookie
                // Without a cookie the account is not stored, but the login is still logged as a
                // success and the activity still finishes with RESULT_OK.
                if (cookie != null) {
                    // An unset prefs throws here and is caught below, so the login ends as
                    // cancelled.
                    val prefs = PrefsHolder.prefs
                        ?: throw UninitializedPropertyAccessException("lateinit property prefs has not been initialized")
                    // For a user named example_user this writes insta_account_username,
                    // insta_account_cookie_example_user and, further down,
                    // instagram_account_example_user; each apply writes asynchronously.
                    prefs.edit().putString("insta_account_username", username).apply()
                    prefs.edit().putString("insta_account_cookie_$username", cookie).apply()
                    val jsonObject = JSONObject().apply {
                        put("username", username)
                        put("pk", userJson.getString("pk"))
                        put("profile_pic_url", profilePic)
                        put("is_private", userJson.getBoolean("is_private"))
                        put("is_verified", userJson.getBoolean("is_verified"))
                        put("media_count", userJson.getInt("media_count"))
                        put("hd_profile_pic_versions", userJson.getJSONArray("hd_profile_pic_versions"))
                        put("hd_profile_pic_url_info", userJson.getJSONObject("hd_profile_pic_url_info"))
                    }
                    prefs.edit().putString("instagram_account_$username", jsonObject.toString())
                        .apply()
                }
                val firebaseAnalytic = FirebaseAnalyticsLogger.firebaseAnalyticWrapper
                    ?: throw UninitializedPropertyAccessException("lateinit property firebaseAnalyticWrapper has not been initialized")
                val firebaseAnalytics = firebaseAnalytic.firebaseAnalytics
                    ?: throw UninitializedPropertyAccessException("lateinit property firebaseAnalytics has not been initialized")
                firebaseAnalytics.logEvent("instagramLoginSuccess", null)
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            } catch (e: Exception) {
                Timber.error(e)
                // If the wrapper is still unset here, this throw escapes load, because no handler
                // surrounds the catch block.
                val firebaseAnalytic = FirebaseAnalyticsLogger.firebaseAnalyticWrapper
                    ?: throw UninitializedPropertyAccessException("lateinit property firebaseAnalyticWrapper has not been initialized")
                val firebaseAnalytics = firebaseAnalytic.firebaseAnalytics
                    ?: throw UninitializedPropertyAccessException("lateinit property firebaseAnalytics has not been initialized")
                firebaseAnalytics.logEvent("instagramLoginFail", null)
                activity.setResult(Activity.RESULT_CANCELED)
                activity.finish()
            }
        }
    }
}
