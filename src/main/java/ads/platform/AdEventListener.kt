package ads.platform

/**
 * All callbacks have empty default bodies, so a subclass overrides only the ad events it cares
 * about.
 */
abstract class AdEventListener {


open    fun onAdLoaded(platform: AdPlatform)
{

}
open fun onAdDismissed(platform: AdPlatform)
{

}
open fun onAdShown(platform: AdPlatform)
{

}
open fun onAdError(errorSource: AdErrorSource, message: String?, platform: AdPlatform)
{

}
open    fun onAdEvent(eventName: String?, value: Int?, platform: AdPlatform)
    {

    }

}
