/*
 * Room schema migrations for the app_file table: version 1 to 2 adds request_headers, and 2 to 3
 * adds is_private and page_source_code.
 */
package app.database

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object DatabaseMigrations {
  val MIGRATION_1_2 = object : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
      database.execSQL("ALTER TABLE app_file ADD COLUMN request_headers TEXT")
    }
  }

  val MIGRATION_2_3 = object : Migration(2, 3) {
    override fun migrate(database: SupportSQLiteDatabase) {
      // NOT NULL needs the default so that existing rows get 0.
      database.execSQL("ALTER TABLE app_file ADD COLUMN is_private INTEGER NOT NULL DEFAULT 0")
      database.execSQL("ALTER TABLE app_file ADD COLUMN page_source_code TEXT")
    }
  }
}
