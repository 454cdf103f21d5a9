package app.download.model

/**
 * Equality compares both code and baseUrl.
 */
data class WebSource(
    val code: String,
    val baseUrl: String
)
