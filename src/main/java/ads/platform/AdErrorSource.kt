/*
 * Tells whether an error came from an ad network or from the manager.
 */
package ads.platform

enum class AdErrorSource {
    MANAGER,
    PLATFORM
}
