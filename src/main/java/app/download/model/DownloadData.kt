/*
 * Mutable record of one extracted page: its metadata, download options and extra JSON. reset()
 * blanks every field in place so the same object can be reused.
 */
package app.download.model

import org.json.JSONObject

data class DownloadData(
    var pageUrl: String, // 页面地址
    var title: String, // 标题
    var webId: String?, // 视频id
    var imageUrl: String, // 图片地址
    var duration: Int, // 时长
    var durationStr: String? = null,
    var downloadOptions: ArrayList<DownloadOption>, // 下载选项列表
    var isSuccess: Boolean = false,
    var needLogin: Boolean = false, // 可能需要登录
    var extraDataJsonObj: JSONObject = JSONObject(), // 额外json数据对象
) {
    /**
     * 清除数据
     */
    fun reset() {
        pageUrl = ""
        title = ""
        webId = ""
        imageUrl = ""
        duration = 0
        durationStr = ""
        // The list is cleared in place, so anyone holding this same list sees it emptied.
        downloadOptions.clear()
        isSuccess = false
        needLogin = false
        extraDataJsonObj = JSONObject()
    }
}
