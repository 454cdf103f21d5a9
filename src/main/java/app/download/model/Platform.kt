package app.download.model

/** The downloader source of a link (MediaHelper.detectDownloaderSource) is one of the sites. */
typealias Platform = SiteType
