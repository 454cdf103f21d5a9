/*
 * Contract shared by site resolvers: their source sites and a suspending lookup producing download
 * data.
 */
package app.download.parser

import app.download.model.DownloadData
import app.download.model.UrlItem
import app.download.model.WebSource

interface VideoResolver {
    val site: WebSource
    val altSite: WebSource

    suspend fun loadVideo(item: UrlItem, fast: Boolean): DownloadData
}
