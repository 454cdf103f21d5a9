/*
 * Defines the app's Room database over FileEntity rows at version 3 and hands out one shared
 * instance through getInstance, migrating older files with the migrations from 1 to 2 and 2 to 3.
 */
package tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import app.database.DatabaseMigrations
import app.database.converter.DateConverter
import app.database.dao.FileDao
import app.database.entity.FileEntity

/**
 * The app's Room database: the single app_file table, at version 3. Room runs the project's own
 * [AppDatabase_Impl].
 */
@Database(entities = [FileEntity::class], version = 3)
@TypeConverters(DateConverter::class)
abstract class AppDatabase : RoomDatabase() {

    abstract fun fileDao(): FileDao

    /**
     * Removes every row of app_file with a single SQL statement on the writable database.
     */
    override fun clearAllTables() {
        openHelper.writableDatabase.execSQL("DELETE FROM `app_file`")
    }

    companion object {
        const val DATABASE_NAME = "app_database.db"

        @Volatile
        private var instance: AppDatabase? = null

        @JvmStatic
        fun getInstance(context: Context?): AppDatabase =
            instance ?: synchronized(this) {
                // The second null check inside the lock stops two threads from building the
                // database twice. The context is only used on the first call, and there a null
                // context throws.
                instance ?: Room.databaseBuilder(context!!.applicationContext, AppDatabase::class.java, DATABASE_NAME)
                    .addMigrations(DatabaseMigrations.MIGRATION_1_2, DatabaseMigrations.MIGRATION_2_3)
                    .build()
                    .also { instance = it }
            }
    }
}
