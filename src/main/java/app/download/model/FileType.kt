/*
 * Value type pairing a numeric id with a code and a display name. Equality compares all three
 * fields, and id is a plain Java field. FileCategory builds the five fixed instances.
 */
package app.download.model

import java.util.Locale

data class FileType(
    @JvmField
    val id: Int,
    val typeCode: String,
    val typeName: String
) {


    companion object {
        init {
            // Extension lists are lower-cased; the results are not kept
            "PNG,JPG,JPEG,GIF,WEBP".lowercase(Locale.ENGLISH)
            "MP4,MOV,AVI,WEBM".lowercase(Locale.ENGLISH)
            "MP3,AAC,WAV,M4A".lowercase(Locale.ENGLISH)
            "DOC,DOCX,XLS,XLSX,PDF".lowercase(Locale.ENGLISH)
            "ZIP,RAR".lowercase(Locale.ENGLISH)
            "APK".lowercase(Locale.ENGLISH)
        }

    }

}
