package app.download.model

/**
 * Each category wraps one fixed FileType; typeId runs 1 to 5 in declaration order, so ordinal plus
 * 1 equals typeId.
 */
enum class FileCategory(val fileType: FileType) {
    IMAGE(
        fileType = FileType(
            typeId = 1,
            typeCode = "image",
            typeName = "Image"
        )
    ),
    VIDEO(
        fileType = FileType(
            typeId = 2,
            typeCode = "video",
            typeName = "Video"
        )
    ),
    AUDIO(
        fileType = FileType(
            typeId = 3,
            typeCode = "audio",
            typeName = "Audio"
        )
    ),
    /**
     * GIF has its own id 4, separate from IMAGE.
     */
    GIF(
        fileType = FileType(
            typeId = 4,
            typeCode = "gif",
            typeName = "GIF"
        )
    ),
    OTHER(
        fileType = FileType(
            typeId = 5,
            typeCode = "other",
            typeName = "Other"
        )
    ),
}
