package app.download.model

/**
 * Each category wraps one fixed FileType; id runs 1 to 5 in declaration order, so ordinal plus
 * 1 equals id.
 */
enum class FileCategory(val fileType: FileType) {
    IMAGE(
        fileType = FileType(
            id = 1,
            typeCode = "image",
            typeName = "Image"
        )
    ),
    VIDEO(
        fileType = FileType(
            id = 2,
            typeCode = "video",
            typeName = "Video"
        )
    ),
    AUDIO(
        fileType = FileType(
            id = 3,
            typeCode = "audio",
            typeName = "Audio"
        )
    ),
    /**
     * GIF has its own id 4, separate from IMAGE.
     */
    GIF(
        fileType = FileType(
            id = 4,
            typeCode = "gif",
            typeName = "GIF"
        )
    ),
    OTHER(
        fileType = FileType(
            id = 5,
            typeCode = "other",
            typeName = "Other"
        )
    ),
}
