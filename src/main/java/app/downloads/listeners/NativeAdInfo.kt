/*
 * Holds a list position paired with an ad size string.
 */
package app.downloads.listeners

data class NativeAdInfo(val position: Int, val adSize: String)
