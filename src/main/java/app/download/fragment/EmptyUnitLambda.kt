/*
 * Shared no-op callback for any place that needs a () -> Unit.
 */
package app.download.fragment

object EmptyUnitLambda : () -> Unit {
    override fun invoke() {
    }
}
