/*
 * Pairs each of the two row kinds with a fixed integer code.
 */
package app.downloads.listeners

enum class ItemViewType(val value: Int) {
    NORMAL(0),
    NATIVE_AD(1)
}
