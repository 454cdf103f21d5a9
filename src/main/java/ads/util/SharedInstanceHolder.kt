/*
 * Exposes a single eagerly created instance as a static field for Java callers.
 */
package ads.util

class SharedInstanceHolder private constructor() {
    companion object {
        @JvmField
        val instance: SharedInstanceHolder = SharedInstanceHolder()
    }
}
