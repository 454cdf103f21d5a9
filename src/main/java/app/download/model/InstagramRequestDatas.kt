package app.download.model

/**
 * Instagram请求数据, 包括网络cookie 和 请求头
 */
data class InstagramRequestDatas(
    var cookie: String = "",
    var csrfToken: String = "",
    var cookieDsUserId: String = "",
    var cookieMcd: String = "",
    var cookieMid: String = "",
    var cookieSessionId: String = "",
    var cookieUrlGen: String = ""
)
