/*
 * Immutable pair of a code, exposed as a Java field, and a base URL.
 */
package app.download.model

data class WebSource(
    @JvmField
    val code: String,
    val baseUrl: String
)
