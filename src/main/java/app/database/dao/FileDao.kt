/*
 * Room access to app_file rows. Insert returns the new row id, update and delete take any number
 * of entities, and the list queries return the newest start_date first.
 */
package app.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import app.database.entity.FileEntity

@Dao
interface FileDao {
    @Insert
    fun insert(file: FileEntity): Long

    @Update
    fun update(vararg file: FileEntity)

    @Delete
    fun delete(vararg file: FileEntity)

    /**
     * Paging example: offset 20 with limit 10 returns the 21st to 30th newest files.
     */
    @Query("SELECT * FROM app_file ORDER BY start_date DESC LIMIT :limit OFFSET :offset")
    fun getFiles(offset: Int, limit: Int): List<FileEntity>

    @Query("SELECT * FROM app_file WHERE file_tables IN (:types) ORDER BY start_date DESC")
    fun getFilesByTypes(vararg types: Int): List<FileEntity>

    @Query("SELECT * FROM app_file WHERE file_uuid = :uuid LIMIT 1")
    fun getFileByGuid(uuid: String): FileEntity
}
