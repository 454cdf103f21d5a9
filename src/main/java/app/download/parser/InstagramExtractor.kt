/*
 * Turns a post, reel, story or highlight page URL into a DownloadData that holds one
 * DownloadOption for each image or video that can be downloaded. loadVideo handles post pages by
 * requesting the page's JSON form and walking its media nodes, and it passes story and short-link
 * URLs to extractDownloadUrlsForStory. That method first gets the account id and user name through
 * fetchUserInfo, then queries the reels media endpoint and keeps the matching items. Every request
 * sends the caller's cookie and the source's base URL as referer, and each option stores its
 * headers as JSON so the later download can send them again. A redirect to a login page, or a
 * missing account id, sets needLogin instead of throwing.
 */
package app.download.parser

import android.net.Uri
import app.download.model.DownloadData
import app.download.model.DownloadOption
import app.download.model.FileCategory
import app.download.model.SiteType
import app.download.model.UrlItem
import app.download.model.WebSource
import app.media.util.UserAgents
import app.log.Timber
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.text.DecimalFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

class InstagramExtractor : VideoResolver {

    /**
     * The main and alternate source are the same entry, so every referer built below is that
     * source's baseUrl followed by a slash.
     */
    override val site: WebSource = SiteType.INSTAGRAM.getSource()
    override val altSite: WebSource = SiteType.INSTAGRAM.getSource()

    /**
     * Builds the result for a post page. Any network or JSON exception is logged and the result
     * filled so far is returned, so callers must read isSuccess and needLogin instead of expecting
     * an exception.
     */
    override suspend fun loadVideo(urlItem: UrlItem, url_only: Boolean): DownloadData {
        var urlItem = urlItem
        val downloadOptions: ArrayList<DownloadOption> = ArrayList()
        // Starts as an empty result for the page URL. Media fields are filled only after the JSON
        // parses.
        val result = DownloadData(urlItem.pageUrl, "", "", "", 0, null, downloadOptions, false)
        val referer = site.baseUrl + "/"

        try {
            // Story pages and short share links take the story path entirely, and its result is
            // returned unchanged.
            if (urlItem.pageUrl.contains("/stories/") || urlItem.pageUrl.contains("/s/")) { //stories page
                return extractDownloadUrlsForStory(urlItem)
            } else {
                //drop the query string and the comments part
                val queryIdx = urlItem.pageUrl.indexOf("?")
                // Cuts the query so "?__a=1" can be appended cleanly, then removes "comments/", so
                // ".../p/ABC/comments/?x=1" becomes ".../p/ABC/". The cleaned URL is assigned back
                // to the urlItem the caller passed in.
                val pageUrl = if (queryIdx > -1) urlItem.pageUrl.substring(0, queryIdx) else urlItem.pageUrl
                urlItem.pageUrl = pageUrl.replace("comments/", "")
                // execute below blocks the calling thread and no dispatcher switch happens here,
                // so these timeouts are the only limit on how long the suspend call waits.
                val client = OkHttpClient.Builder()
                    .connectTimeout(8, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .build()
                val request = Request.Builder()
                    .addHeader(
                        "User-Agent",
                        "Mozilla/5.0 (Linux; U; Android 4.0.4; en-gb; GT-I9300 Build/IMM76D) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30"
                    )
                    .addHeader(
                        "Referer",
                        referer
                    )
                    .url(urlItem.pageUrl + "?__a=1") //this could be redirected to the login page
                    .apply { if(urlItem.cookie.isNotEmpty()) this.addHeader("Cookie", urlItem.cookie) }
                    .build()
                val response = client.newCall(request).execute()
                // OkHttp follows redirects by default, so response.request.url is the final URL. A
                // login path there means the cookie was missing or rejected, and the else branch
                // reports needLogin.
                if (response.isSuccessful && !response.request.url.toString().contains("/login/")) {
                    // The body can be read only once, so it is copied to a string before it is
                    // closed.
                    val stringData = response.body?.string()
                    response.body?.close()
                    if (stringData != null) {
                        // graphql.shortcode_media is required. If either key is missing,
                        // JSONException goes to the outer catch and isSuccess stays unset.
                        val jsonObject = JSONObject(stringData)
                            .getJSONObject("graphql")
                            .getJSONObject("shortcode_media")
                        val displayResources =
                            jsonObject.optJSONArray("display_resources") //image resolution array
                        val productType = jsonObject.optString("product_type")
                        val typename = jsonObject.optString("__typename")
                        // The media id and owner id use getString and abort the parse when absent.
                        // The other fields use opt defaults and tolerate missing keys.
                        val web_item_id = jsonObject.getString("id")
                        val web_item_user_id = jsonObject.getJSONObject("owner").getString("id")
                        val isVideo = jsonObject.optBoolean("is_video", false)
                        val videoUrl = jsonObject.optString("video_url")
                        // Carousel posts list their children under edge_sidecar_to_children, each
                        // wrapped in a "node" object. A single post is wrapped in a one-element
                        // array so the same loop handles both cases.
                        val isSidecar = typename == "GraphSidecar"
                        val edges = if(isSidecar) {
                            jsonObject.getJSONObject("edge_sidecar_to_children").getJSONArray("edges")
                        } else { JSONArray().put(jsonObject) }
                        //extract data for each edge
                        for (i in 0 until edges.length()) {
                            val node = if(isSidecar) { (edges.get(i) as JSONObject).getJSONObject("node") }
                            else { edges.get(i) as JSONObject }
                            val thumbnail = node.optString("display_url")
                            val isEdgeVid = node.optBoolean("is_video", false)
                            var fileSize = 0L //temporarily get nothing
                            var dimension = ""
                            // A missing dimensions object only logs the error and leaves the
                            // dimension empty, so one bad node does not drop the whole post.
                            try {
                                dimension = "${(node.getJSONObject("dimensions").getString("width"))}x${(node.getJSONObject("dimensions").getString("height"))}"
                            } catch (e: Exception) {
                                Timber.error(e)
                            }
                            // Each node defaults to its image and switches to video_url when it is
                            // a video. Labels count from 1, so the third child of a carousel, if
                            // it is a video, is "MP4 - Video3".
                            var downloadUrl = thumbnail
                            var fileType = FileCategory.IMAGE.fileType
                            var fileQuality = "Image${i+1}"

                             if (isEdgeVid) {
                                 downloadUrl = node.optString("video_url")
                                 fileType = FileCategory.VIDEO.fileType
                                 fileQuality = "MP4 - Video${i+1}"
                             }
                            // Integer kilobytes. With fileSize at 0 this gives "0KB", and
                            // 2,500,000 bytes would give "2441KB".
                            val fileSizeReadable = try {
                                "${(fileSize / 1024).toInt()}KB"
                            } catch (e: Exception) {
                                Timber.error(e)
                                DecimalFormat("0.0#").format(fileSize / (1024.0 * 1024.0)) + "MB"
                            }
                            //file extension of the url path, lower case
                            val extension = try {
                                val extQueryIdx = downloadUrl.indexOf("?")
                                val path = if (extQueryIdx > -1) downloadUrl.substring(0, extQueryIdx) else downloadUrl
                                path.substring(path.lastIndexOf(".") + 1).lowercase(Locale.ENGLISH)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                ""
                            }

                            // Saved with the option so the download repeats the referer, cookie,
                            // agent and app id. The cookie is stored even when it is an empty
                            // string.
                            val header = JSONObject()
                            header.put("Referer", referer)
                            header.put("Cookie", urlItem.cookie)
                            header.put(
                                "User-Agent",
                                "Mozilla/5.0 (Linux; U; Android 4.0.4; en-gb; GT-I9300 Build/IMM76D) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30"
                            )
                            header.put(
                                "X-IG-App-ID",
                                "YOUR_IG_APP_ID"
                            )
                            val downloadOption = DownloadOption(
                                downloadUrl,
                                fileQuality,
                                fileType,
                                extension,
                                fileSizeReadable,
                                fileSize,
                                dimension,
                                header,
                                thumbnail
                            )
                            downloadOptions.add(downloadOption)
                        }
                        //video only, add a cover photo at last
                        if (edges.length() == 1 && isVideo && displayResources != null) {
                            val thumbnailVideo = displayResources.get(displayResources.length() - 1) as JSONObject
                            val imageUrl = thumbnailVideo.getString("src")
                            val dimension = "${thumbnailVideo.getString("config_width")}x${thumbnailVideo.getString("config_height")}"
                            var fileSize = 0L //temporarily get nothing
                            val fileSizeReadable = try {
                                "${(fileSize / 1024).toInt()}KB"
                            } catch (e: Exception) {
                                Timber.error(e)
                                DecimalFormat("0.0#").format(fileSize / (1024.0 * 1024.0)) + "MB"
                            }
                            val fileQuality = "Cover Photo - $dimension"
                            //file extension of the url path, lower case
                            val extension = try {
                                val extQueryIdx = imageUrl.indexOf("?")
                                val path = if (extQueryIdx > -1) imageUrl.substring(0, extQueryIdx) else imageUrl
                                path.substring(path.lastIndexOf(".") + 1).lowercase(Locale.ENGLISH)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                ""
                            }

                            val header = JSONObject()
                            header.put("Referer", referer)
                            header.put("Cookie", urlItem.cookie)
                            header.put(
                                "User-Agent",
                                "Mozilla/5.0 (Linux; U; Android 4.0.4; en-gb; GT-I9300 Build/IMM76D) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30"
                            )
                            header.put(
                                "X-IG-App-ID",
                                "YOUR_IG_APP_ID"
                            )
                            // Unlike the media options, no thumbnail argument is passed for the
                            // cover.
                            val downloadOption = DownloadOption(
                                imageUrl,
                                fileQuality,
                                FileCategory.IMAGE.fileType,
                                extension,
                                fileSizeReadable,
                                fileSize,
                                dimension,
                                header
                            )
                            downloadOptions.add(downloadOption)
                        }
                        // The owner's account id travels in the extra JSON for later use by other
                        // code.
                        result.extraDataJsonObj.put("web_item_user_id", web_item_user_id)
                        result.webId = web_item_id
                        result.imageUrl = jsonObject.getString("display_url")
                        // video_duration is in seconds and becomes milliseconds. optInt truncates
                        // fractions, so 12.7 becomes 12000 ms, and an image post gives 0.
                        val duration: Long = (jsonObject.optInt("video_duration",0) * 1000).toLong()
                        result.duration = duration.toInt()
                        // 0 ms gives an empty string. For example, 125 s is 125000 ms, which is 0
                        // h, minute 2 and second 5, giving "2:05". 3725 s gives "1:02:05". Only
                        // seconds are zero-padded.
                        val durationStr = if(duration <= 1) { "" }
                        else {
                            val hour = (duration / (1000 * 3600)).toInt()
                            val mSecond1 = duration % (1000 * 3600)
                            val minute = (mSecond1 / (1000 * 60)).toInt()
                            val mSecond2 = mSecond1 % (1000 * 60)
                            val second = (mSecond2 / 1000).toInt()
                            "${if (hour > 0) "$hour:" else ""}${minute}:${if(second < 10) "0$second" else second}"
                        }
                        result.durationStr = durationStr

                        //caption as title, user name as fallback
                        try {
                            val edge =
                                jsonObject.getJSONObject("edge_media_to_caption").getJSONArray("edges")
                                    .get(0) as JSONObject
                            val text = edge.getJSONObject("node").getString("text")
                            result.title = text
                        } catch (e: Exception) {
                            Timber.error(e)
                            result.title = jsonObject.getJSONObject("owner").getString("username")
                        }

                        // Options and the success flag are set last, so an exception anywhere
                        // above leaves isSuccess as constructed.
                        result.downloadOptions = downloadOptions
                        result.isSuccess = true
                    }
                } else {
                    // Covers both a failed status and a login redirect. The response is closed
                    // because its body was never read.
                    response.close()
                    result.needLogin = true
                }
            }
        } catch (e: Exception) {
            // Logged only, so a malformed page yields a result without options rather than a
            // crash.
            Timber.error(e)
        }
        return result
    }


    /**
     * Builds the result for a story or highlight in three steps: take the ids from the URL, look
     * up the account through fetchUserInfo, then query the reel and filter its items. Only the
     * fetchUserInfo call has its own catch here. Other exceptions propagate, and loadVideo's catch
     * handles them when it is the caller.
     */
    suspend fun extractDownloadUrlsForStory(urlItem: UrlItem): DownloadData {
        var urlItem = urlItem
        val downloadOptions: ArrayList<DownloadOption> = ArrayList()
        val result = DownloadData(urlItem.pageUrl, "", "", "", 0, null, downloadOptions, false)
        val referer = site.baseUrl + "/"
        var ids: List<String>? = null
        var orgStoryId: String? = null
        // Short "/s/" links and "/highlights/" URLs are both handled as highlights.
        val isHighlight = urlItem.pageUrl.contains("/s/") || urlItem.pageUrl.contains(("/highlights/"))
        if (isHighlight) { //the short url is resolved by following its redirection
            val uri = Uri.parse(urlItem.pageUrl)
            // story_media_id is read before the query is stripped below, since stripping would
            // lose it. When it is present, only that item of the highlight is kept.
            orgStoryId = uri.getQueryParameter("story_media_id") //for picture story, the media id is specified
            val queryIdx = urlItem.pageUrl.indexOf("?")
            urlItem.pageUrl = if (queryIdx > -1) urlItem.pageUrl.substring(0, queryIdx) else urlItem.pageUrl
            val client = OkHttpClient.Builder()
                .connectTimeout(8, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .followRedirects(true)
                .build()
            val request: Request = Request.Builder()
                .addHeader("Referer", SiteType.INSTAGRAM.getSource().baseUrl + "/")
                .addHeader("User-Agent", UserAgents.getRandomUserAgent())
                .addHeader("cache-control", "no-cache")
                .url(urlItem.pageUrl)
                .build()
            // This request exists only to follow redirects. The final URL replaces pageUrl and the
            // body is discarded.
            val response = client.newCall(request).execute()
            urlItem.pageUrl = response.request.url.toString()
            response.close()
            val urlParts = urlItem.pageUrl.replace("https://", "").replace("http://", "")
                .replace(".html", "").trimEnd('/').split("/")
            ids = listOf("", urlParts[3])
        } else {
            val queryIdx = urlItem.pageUrl.indexOf("?")
            urlItem.pageUrl = if (queryIdx > -1) urlItem.pageUrl.substring(0, queryIdx) else urlItem.pageUrl
            val id: List<String> = urlItem.pageUrl.replace("https://", "").replace("http://", "")
                .replace(".html", "").trimEnd('/').split("/")
            ids = listOf(id[2], id[3])
        }
        // This is the story pk for plain stories, or the highlight reel id for highlights.
        val wantedStoryId = ids[1]
        var web_item_user_id = ""
        var userName = ""
        try {
            // A failed lookup is only logged. The empty id that remains is then handled as a login
            // problem.
            val info = fetchUserInfo(urlItem)
            web_item_user_id = info.first ?: ""
            userName = info.second ?: ""
        } catch (e: Exception) {
            Timber.error(e)
        }
        // Without the account id the reel cannot be queried, so the method stops early and asks
        // for login.
        if (web_item_user_id.isNullOrEmpty()) {
            result.isSuccess = false
            result.needLogin = true
            return result
        }
        val client = OkHttpClient.Builder()
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build()
        // A highlight is queried by its own reel id. A plain story fetches the user's whole reel
        // by account id, and the wanted item is picked out afterwards.
        val postUrl = when(isHighlight) {
            true -> """https://i.instagram.com/api/v1/feed/reels_media/?reel_ids=highlight:$wantedStoryId"""
            false -> """https://i.instagram.com/api/v1/feed/reels_media/?reel_ids=$web_item_user_id"""
        }
        val request = Request.Builder()
            .addHeader(
                "User-Agent",
                "Instagram 9.5.2 (iPhone7,2; iPhone OS 9_3_3; en_US; en-US; scale=2.00; 750x1334) AppleWebKit/420+"
            )
            .addHeader(
                "Referer",
                referer
            )
            .addHeader(
                "X-IG-App-ID",
                "YOUR_IG_APP_ID"
            )
            .url(postUrl)
            .apply { if(urlItem.cookie.isNotEmpty()) this.addHeader("Cookie", urlItem.cookie) }
            .build()
        val response = client.newCall(request).execute()
        // The same login-redirect check as in loadVideo. Here a failure also sets isSuccess to
        // false explicitly.
        if (response.isSuccessful && !response.request.url.toString().contains("/login/")) {
            val stringData = response.body?.string()
            response.body?.close()
            if (stringData != null) {
                val reelsMedia = JSONObject(stringData).getJSONArray("reels_media")
                // Only the first reel in reels_media is read, since each request asks for a single
                // reel id.
                val jsonObject = reelsMedia.getJSONObject(0)
                //loop through items to find the wanted item
                val items = jsonObject.getJSONArray("items")
                for (i in 0 until items.length()) {
                    val thisItem = items.getJSONObject(i)
                    var wantedItem: JSONObject? = thisItem
                    // Matching rules: plain stories keep only the item whose pk equals the wanted
                    // id. Highlights with a media id keep only the item whose id equals it.
                    // Highlights without one keep every item but never count as a match.
                    val isTheWantedStory = when(isHighlight) {
                        true -> {
                            if (orgStoryId.isNullOrEmpty()) {
                                false //no media id given, every item is taken
                            } else if (thisItem.getString("id") == orgStoryId) {
                                true
                            } else {
                                wantedItem = null
                                false
                            }
                        }
                        false -> {
                            if (thisItem.getString("pk") == wantedStoryId) {
                                true
                            } else {
                                wantedItem = null
                                false
                            }
                        }
                    }
                    // A null wantedItem means the item failed the match and is skipped.
                    if (wantedItem != null) {
                        val videoVersions = wantedItem.optJSONArray("video_versions")
                        var images: JSONArray? = null
                        try {
                            // A missing image_versions2 is only logged. images stays null, so
                            // neither a thumbnail nor a picture option is produced.
                            images = wantedItem.getJSONObject("image_versions2").getJSONArray("candidates")
                        }
                        catch(e: Exception) { Timber.error(e) }
                        if(videoVersions != null) {
                            // The first image candidate is the video's thumbnail, or an empty
                            // string when there is none.
                            val thumbnail = if(images != null && images.length() > 0) { images.getJSONObject(0).getString("url") } else ""
                            if(videoVersions.length() > 0) {
                                // Takes the first entry of video_versions and labels it with its
                                // width and height, for example "720x1280".
                                val single = videoVersions.getJSONObject(1 - 1)
                                val downloadUrl = single.getString("url")
                                val dimension = "${single.getString("width")}x${single.getString("height")}"
                                val fileQuality = dimension
                                val fileType = FileCategory.VIDEO.fileType
                                //file extension of the url path, lower case
                                val extension: String = try {
                                    val extQueryIdx = downloadUrl.indexOf("?")
                                    val path = if (extQueryIdx > -1) downloadUrl.substring(0, extQueryIdx) else downloadUrl
                                    path.substring(path.lastIndexOf(".") + 1).lowercase(Locale.ENGLISH)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    ""
                                }

                                val header = JSONObject()
                                header.put("Referer", referer)
                                header.put("Cookie", urlItem.cookie)
                                header.put(
                                    "User-Agent",
                                    "Instagram 9.5.2 (iPhone7,2; iPhone OS 9_3_3; en_US; en-US; scale=2.00; 750x1334) AppleWebKit/420+"
                                )
                                header.put(
                                    "X-IG-App-ID",
                                    "YOUR_IG_APP_ID"
                                )

                                // Story options carry an empty size label and a size of 0.
                                val downloadOption = DownloadOption(
                                    downloadUrl,
                                    fileQuality,
                                    fileType,
                                    extension,
                                    "",
                                    0,
                                    dimension,
                                    header,
                                    thumbnail
                                )
                                downloadOptions.add(downloadOption)
                            }
                        }

                        //add a picture item for a video as coverphoto or just a picture story
                        if(images != null && images.length() > 0) {
                            val it0 = images.getJSONObject(0)
                            val downloadUrl = it0.getString("url")
                            val dimension = "${it0.getString("width")}x${it0.getString("height")}"
                            var fileQuality = dimension
                            if((videoVersions?.length() ?: 0) > 0) { fileQuality = "Video Cover Photo - 1" }
                            val fileType = FileCategory.IMAGE.fileType
                            //file extension of the url path, lower case
                            val extension = try {
                                val extQueryIdx = downloadUrl.indexOf("?")
                                val path = if (extQueryIdx > -1) downloadUrl.substring(0, extQueryIdx) else downloadUrl
                                path.substring(path.lastIndexOf(".") + 1).lowercase(Locale.ENGLISH)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                ""
                            }

                            // Unlike the video option's header, this one has no User-Agent entry.
                            val header = JSONObject()
                            header.put("Referer", referer)
                            header.put("Cookie", urlItem.cookie)
                            header.put(
                                "X-IG-App-ID",
                                "YOUR_IG_APP_ID"
                            )

                            val downloadOption = DownloadOption(
                                downloadUrl,
                                fileQuality,
                                fileType,
                                extension,
                                "",
                                0,
                                dimension,
                                header,
                                downloadUrl
                            )
                            downloadOptions.add(downloadOption)
                        }

                        //break the loop after processing this item
                        if(isTheWantedStory) { break }
                    }
                }
                //a single option: use its image as the cover
                try{if(downloadOptions.count() == 1) {
                    val imgUrl = downloadOptions[0].imageUrl
                    result.imageUrl = if(imgUrl.isNullOrEmpty()) result.imageUrl else imgUrl
                }}catch(e: Exception) {}
                result.extraDataJsonObj.put("web_item_user_id", web_item_user_id)
                // webId is the story pk or the highlight reel id taken from the URL.
                result.webId = wantedStoryId
                result.duration = 0
                result.durationStr = ""

                //title is the user name
                result.title = userName

                result.downloadOptions = downloadOptions
                result.isSuccess = true

                // A non-empty reel title replaces the user name set above. When the title is
                // empty, the reel owner's username is used instead.
                try {
                    val md5 = jsonObject.optString("title", "")
                    result.title = md5
                    if (result.title.isNullOrEmpty()) {
                        result.title = jsonObject.getJSONObject("user").getString("username")
                    }
                } catch (e: Exception) {
                    Timber.error(e)
                }
            }
        } else {
            // The body is never read on this path, so the response is closed before login is
            // requested.
            response.close()
            result.isSuccess = false
            result.needLogin = true
        }
        return result
    }

    /**
     * Returns the account id and user name, or a pair of nulls when the HTTP status is not
     * successful. As declared, network and JSON errors propagate to the caller.
     */
    @Throws(IOException::class, JSONException::class)
    suspend fun fetchUserInfo(urlItem: UrlItem): Pair<String?, String?> {
        // Highlight pages are requested in JSON form with "?__a=1". Other story URLs are turned
        // into the profile page from the third path segment, so ".../stories/someuser/3123/"
        // becomes baseUrl followed by "/someuser/".
        val postUrl = when(urlItem.pageUrl.contains("/highlights/")) {
            true -> """${urlItem.pageUrl}?__a=1"""
            false -> {
                val urlParts = urlItem.pageUrl.replace("https://", "").replace("http://", "")
                    .replace(".html", "").trimEnd('/').split("/")
                "${site.baseUrl}/${urlParts[2]}/" //userProfile pageUrl
            }
        }
        if (postUrl.isNullOrEmpty()) { return Pair<String?, String?>(null, null) }
        val client = OkHttpClient.Builder()
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build()
        val request = Request.Builder()
            .addHeader(
                "User-Agent",
                "Instagram 9.5.2 (iPhone7,2; iPhone OS 9_3_3; en_US; en-US; scale=2.00; 750x1334) AppleWebKit/420+"
            )
            .addHeader(
                "Referer",
                "${site.baseUrl}/"
            )
            .url(postUrl)
            .apply { if(urlItem.cookie.isNotEmpty()) this.addHeader("Cookie", urlItem.cookie) }
            .build()
        val response = client.newCall(request).execute()
        // A failed status returns nulls. The story method then treats the empty id as a need to
        // log in.
        if (!response.isSuccessful) {
            response.close()
            return Pair<String?, String?>(null, null)
        }
        val stringData = response.body?.string()
        response.body?.close()
        if (stringData != null) {
            val jsonObject = when (urlItem.pageUrl.contains("/highlights/")) {
                true -> {
                    JSONObject(stringData).getJSONObject("user")
                }
                false -> {
                    // Extracts the JSON assigned to window._sharedData in the profile HTML, up to
                    // the closing script tag. If the marker is missing the text is "", and
                    // JSONObject("") throws JSONException.
                    val sharedData = stringData.substringAfter("window._sharedData =", "")
                        .substringBefore("</script>", "").trim()
                    JSONObject(sharedData)
                        .getJSONObject("entry_data")
                        .getJSONArray("ProfilePage")
                        .getJSONObject(0)
                        .getJSONObject("graphql")
                        .getJSONObject("user")
                }
            }
            // Both fields use getString, so a user object without id or username throws instead of
            // returning a partial pair.
            return Pair<String?, String?>(jsonObject.getString("id"), jsonObject.getString("username"))
        }
        return Pair<String?, String?>(null, null)
    }
}
