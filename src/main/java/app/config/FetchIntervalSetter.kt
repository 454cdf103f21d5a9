package app.config

import g.g.d.a0.o_2
import java.util.concurrent.TimeUnit

object FetchIntervalSetter : Function1<o_2.b_2, Unit> {
  override fun invoke(s: o_2.b_2) {
    val fetchInterval = TimeUnit.HOURS.toSeconds(12)
    if (fetchInterval < 0L) {
      throw IllegalArgumentException(
        "Minimum interval between fetches has to be a non-negative number. $fetchInterval is an invalid argument"
      )
    }
    s.a = fetchInterval
  }
}
