package app.database.dao

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import app.database.entity.FileEntity

interface FileDao {
    @Insert
    fun insert(file: FileEntity): Long

    @Update
    fun update(vararg file: FileEntity)

    @Delete
    fun delete(vararg file: FileEntity)

    /**
     * Rows with the given status and private flag, highest file_id first.
     */
    @Query("select * from app_file where download_status=:status and is_private=:isPrivate order by file_id desc")
    fun getFiles(status: Int, isPrivate: Int): List<FileEntity>

    /**
     * Matches any of the given download_status values, highest file_id first.
     */
    @Query("select * from app_file where download_status IN (:statuses) order by file_id desc")
    fun getFilesByStatus(vararg statuses: Int): List<FileEntity>

    @Query("select * from app_file where file_path=:path")
    fun getFileByGuid(path: String): FileEntity?
}
