/*
 * Applied to a Remote Config settings builder, sets the minimum fetch interval to 12 hours, which
 * is 43,200 seconds and so passes the non-negative check.
 */
package app.config

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import java.util.concurrent.TimeUnit

object FetchIntervalSetter : Function1<FirebaseRemoteConfigSettings.Builder, Unit> {
  override fun invoke(s: FirebaseRemoteConfigSettings.Builder) {
    val fetchInterval = TimeUnit.HOURS.toSeconds(12)
    if (fetchInterval < 0L) {
      throw IllegalArgumentException(
        "Minimum interval between fetches has to be a non-negative number. $fetchInterval is an invalid argument"
      )
    }
    s.setMinimumFetchIntervalInSeconds(fetchInterval)
  }
}
