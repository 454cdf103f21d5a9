package app.download.model

/**
 * The sites the app knows: the platforms a link belongs to and the download services the
 * extractors talk to. Each maps to a WebSource whose code is upper case, because
 * MediaHelper.createDownloader upper-cases the configured codes before matching them. Base URLs
 * carry no trailing "/", since the extractors append their own paths.
 */
enum class SiteType(private val source: WebSource) {
    TWITTER(WebSource("TWITTER", "https://twitter.com")),
    TWDOWN(WebSource("TWDOWN", "https://twdown.net")),
    TIKTOK(WebSource("TIKTOK", "https://www.tiktok.com")),
    SNAPTIK(WebSource("SNAPTIK", "https://snaptik.app")),
    MUSICALLYDOWN(WebSource("MUSICALLYDOWN", "https://musicallydown.com")),
    TTDOWNLOADER(WebSource("TTDOWNLOADER", "https://ttdownloader.com")),
    TIKMATE(WebSource("TIKMATE", "https://tikmate.app")),
    DAILYMOTION(WebSource("DAILYMOTION", "https://www.dailymotion.com")),
    PINTEREST(WebSource("PINTEREST", "https://www.pinterest.com")),
    INSTAGRAM(WebSource("INSTAGRAM", "https://www.instagram.com")),
    INSTAGRAM_STORY(WebSource("INSTAGRAM_STORY", "https://www.instagram.com")),
    VIMEO(WebSource("VIMEO", "https://vimeo.com")),
    FACEBOOK(WebSource("FACEBOOK", "https://www.facebook.com")),
    VK(WebSource("VK", "https://vk.com")),

    /** The app that downloads from every supported site; it is no site of its own. */
    ALL_DOWNLOADER(WebSource("ALL_DOWNLOADER", ""));

    fun getSource(): WebSource = source
}
