package ads.platform

/**
 * Only onLoaded must be implemented; errors are ignored unless onError is overridden.
 */
abstract class AdLoadListener{
  abstract  fun onLoaded(platform: AdPlatform)

  open  fun onError(errorSource: AdErrorSource, message: String?, platform: AdPlatform)
    {

    }
}
