/*
 * Mutable page URL with an optional cookie that defaults to empty.
 */
package app.download.model

data class UrlItem(
    var pageUrl: String,
    var cookie: String = ""
)
