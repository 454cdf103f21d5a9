package app.model

/** The site an extractor serves is one of the app's sites. */
typealias ExtractorType = app.download.model.SiteType
