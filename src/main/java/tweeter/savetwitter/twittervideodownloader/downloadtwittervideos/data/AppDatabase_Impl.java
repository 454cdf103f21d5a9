/*
 * A Room database implementation for one table, app_file. createOpenHelper wraps a version-3
 * RoomOpenHelper delegate in a framework SQLite helper built from the configuration's context and
 * name. The delegate creates and drops the table, forwards create and open events to the
 * registered callbacks, and checks the live schema against an expected TableInfo. The invalidation
 * tracker watches only app_file, and fileDao creates a single AppFileDaoImpl on first use.
 */
package tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.data;

import android.content.Context;

import app.database.dao.AppFileDaoImpl;
import app.database.dao.FileDao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Opens the database and checks the single app_file table against the columns expected in
 * onValidateSchema().
 */
public final class AppDatabase_Impl extends AppDatabase
{
   /**
    * Null until the first fileDao() call. Being volatile lets the unlocked check in fileDao() see
    * an instance published by another thread.
    */
   public volatile FileDao fileDao;


   /**
    * The RoomOpenHelper is built before the context check. A null context therefore throws
    * IllegalArgumentException before any database file is opened.
    */
   @Override
   protected SupportSQLiteOpenHelper createOpenHelper( final DatabaseConfiguration configuration )
   {
      // The first string after the callback equals the identity_hash inserted into
      // room_master_table in createAllTables().
      final RoomOpenHelper openCallback = new RoomOpenHelper(
         configuration,
         new RoomOpenHelper.Delegate( 3 )
         {
            // IF NOT EXISTS makes a repeated call leave an existing table and its rows in place.
            public void createAllTables( final SupportSQLiteDatabase db )
            {
               // The columns and NOT NULL flags here must match the map built in onValidateSchema(), or it
               // reports a mismatch for this table.
               db.execSQL( "CREATE TABLE IF NOT EXISTS `app_file` (`file_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `file_guid` TEXT NOT NULL, `file_title` TEXT NOT NULL, `file_description` TEXT NOT NULL, `file_path` TEXT NOT NULL, `file_size` INTEGER NOT NULL, `downloaded_size` INTEGER NOT NULL, `file_type` INTEGER NOT NULL, `mime_type` TEXT NOT NULL, `download_status` INTEGER NOT NULL, `insert_date` TEXT NOT NULL, `is_private` INTEGER NOT NULL, `page_url` TEXT NOT NULL, `page_source_code` TEXT, `download_url` TEXT NOT NULL, `image_url` TEXT NOT NULL, `duration` INTEGER NOT NULL, `resolution` TEXT NOT NULL, `media_store_id` INTEGER NOT NULL, `request_headers` TEXT)" );
               db.execSQL( "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)" );
               // With the fixed id 42 and INSERT OR REPLACE, the table holds a single hash row
               // that a later run overwrites.
               db.execSQL( "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f4ce6f9f1e7e3cfc8b28f685c742d72c')" );
            }


            public void dropAllTables( final SupportSQLiteDatabase db )
            {
               // The table is dropped before the loop, so a null entry in mCallbacks throws only after
               // the drop.
               db.execSQL( "DROP TABLE IF EXISTS `app_file`" );
               // The loop only checks each entry for null and calls nothing on it.
               if( AppDatabase_Impl.this.mCallbacks != null )
               {
                  for( int i = 0, size = AppDatabase_Impl.this.mCallbacks.size(); i < size; ++i )
                  {
                     final RoomDatabase.Callback callback = AppDatabase_Impl.this.mCallbacks.get( i );
                     Objects.requireNonNull( callback );
                  }
               }
            }


            public void onCreate( final SupportSQLiteDatabase db )
            {
               // Each registered callback gets onCreate in list order. A null list skips this,
               // while a null entry throws NullPointerException.
               if( AppDatabase_Impl.this.mCallbacks != null )
               {
                  for( int i = 0, size = AppDatabase_Impl.this.mCallbacks.size(); i < size; ++i )
                  {
                     final RoomDatabase.Callback callback = AppDatabase_Impl.this.mCallbacks.get( i );
                     callback.onCreate( db );
                  }
               }
            }


            public void onOpen( final SupportSQLiteDatabase db )
            {
               // Order: mDatabase is set first, then the invalidation tracker, then onOpen on each callback.
               AppDatabase_Impl.this.mDatabase = db;
               // The tracker is set up on this database before any callback's onOpen runs.
               AppDatabase_Impl.this.internalInitInvalidationTracker( db );
               if( AppDatabase_Impl.this.mCallbacks != null )
               {
                  for( int i = 0, size = AppDatabase_Impl.this.mCallbacks.size(); i < size; ++i )
                  {
                     final RoomDatabase.Callback callback = AppDatabase_Impl.this.mCallbacks.get( i );
                     callback.onOpen( db );
                  }
               }
            }


            // Nothing is needed after migration steps here.
            public void onPostMigrate( final SupportSQLiteDatabase db )
            {
            }


            public void onPreMigrate( final SupportSQLiteDatabase db )
            {
               // Removes Room's FTS content-sync triggers through DBUtil before the migration
               // steps run.
               DBUtil.dropFtsSyncTriggers( db );
            }


            public RoomOpenHelper.ValidationResult onValidateSchema( final SupportSQLiteDatabase db )
            {
               // Sized for the 20 columns below. Column arguments are name, type, NOT NULL flag,
               // primary-key position, default value and creation source. Only file_id has
               // position 1; every other column has 0.
               final HashMap< String, TableInfo.Column > columns = new HashMap<>( 20 );
               columns.put( "file_id", new TableInfo.Column( "file_id", "INTEGER", true, 1, null, 1 ) );
               columns.put( "file_guid", new TableInfo.Column( "file_guid", "TEXT", true, 0, null, 1 ) );
               columns.put( "file_title", new TableInfo.Column( "file_title", "TEXT", true, 0, null, 1 ) );
               columns.put( "file_description", new TableInfo.Column( "file_description", "TEXT", true, 0, null, 1 ) );
               columns.put( "file_path", new TableInfo.Column( "file_path", "TEXT", true, 0, null, 1 ) );
               columns.put( "file_size", new TableInfo.Column( "file_size", "INTEGER", true, 0, null, 1 ) );
               columns.put( "downloaded_size", new TableInfo.Column( "downloaded_size", "INTEGER", true, 0, null, 1 ) );
               columns.put( "file_type", new TableInfo.Column( "file_type", "INTEGER", true, 0, null, 1 ) );
               columns.put( "mime_type", new TableInfo.Column( "mime_type", "TEXT", true, 0, null, 1 ) );
               columns.put( "download_status", new TableInfo.Column( "download_status", "INTEGER", true, 0, null, 1 ) );
               columns.put( "insert_date", new TableInfo.Column( "insert_date", "TEXT", true, 0, null, 1 ) );
               columns.put( "is_private", new TableInfo.Column( "is_private", "INTEGER", true, 0, null, 1 ) );
               columns.put( "page_url", new TableInfo.Column( "page_url", "TEXT", true, 0, null, 1 ) );
               // page_source_code and request_headers are the only columns marked nullable,
               // matching the two columns without NOT NULL in the CREATE statement.
               columns.put( "page_source_code", new TableInfo.Column( "page_source_code", "TEXT", false, 0, null, 1 ) );
               columns.put( "download_url", new TableInfo.Column( "download_url", "TEXT", true, 0, null, 1 ) );
               columns.put( "image_url", new TableInfo.Column( "image_url", "TEXT", true, 0, null, 1 ) );
               columns.put( "duration", new TableInfo.Column( "duration", "INTEGER", true, 0, null, 1 ) );
               columns.put( "resolution", new TableInfo.Column( "resolution", "TEXT", true, 0, null, 1 ) );
               columns.put( "media_store_id", new TableInfo.Column( "media_store_id", "INTEGER", true, 0, null, 1 ) );
               columns.put( "request_headers", new TableInfo.Column( "request_headers", "TEXT", false, 0, null, 1 ) );
               // Both sets are empty, so an index or foreign key present in the live table makes
               // the comparison fail.
               final HashSet< TableInfo.ForeignKey > foreignKeys = new HashSet<>( 0 );
               final HashSet< TableInfo.Index > indices = new HashSet<>( 0 );
               final TableInfo expected = new TableInfo( "app_file", columns, foreignKeys, indices );
               // Reads the table's actual columns, keys and indices from the open database.
               final TableInfo found = TableInfo.read( db, "app_file" );
               // On a mismatch, the message carries both the expected and the found description so
               // the differing column can be spotted.
               return !expected.equals( found ) ?
                  new RoomOpenHelper.ValidationResult( false, "app_file(tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.data.entities.FileEntity).\n Expected:\n" + expected + "\n Found:\n" + found ) : new RoomOpenHelper.ValidationResult( true, null );
            }
         }, "f4ce6f9f1e7e3cfc8b28f685c742d72c", "98701d0fe6d30ab4590ff5be3a008f1f"
      );
      final Context context = configuration.context;
      final String name = configuration.name;
      if( context == null )
      {
         throw new IllegalArgumentException( "Must set a non-null context to create the configuration." );
      }
      // The factory's helper uses the configuration's name, and the RoomOpenHelper above becomes
      // the callback for its lifecycle events.
      return new FrameworkSQLiteOpenHelperFactory().create( SupportSQLiteOpenHelper.Configuration.builder( context ).name( name ).callback( openCallback ).build() );
   }


   @Override
   protected InvalidationTracker createInvalidationTracker()
   {
      // Both maps are empty because there are no FTS shadow tables or views, so only app_file is
      // tracked.
      final HashMap< String, String > shadowTablesMap = new HashMap<>( 0 );
      final HashMap< String, Set< String > > viewTables = new HashMap<>( 0 );
      return new InvalidationTracker( this, shadowTablesMap, viewTables, "app_file" );
   }


   @Override
   protected Map< Class< ? >, List< Class< ? > > > getRequiredTypeConverters()
   {
      // Maps FileDao to an empty list: that DAO needs no type converters.
      final HashMap< Class< ? >, List< Class< ? > > > hashMap = new HashMap<>();
      hashMap.put( FileDao.class, Collections.emptyList() );
      return hashMap;
   }


   @Override
   public FileDao fileDao()
   {
      // Fast path without locking once the DAO exists.
      if( this.fileDao != null )
      {
         return this.fileDao;
      }
      synchronized( (Object)this )
      {
         // Checking again inside the lock means that when two threads both saw null above, only
         // the first to lock creates the DAO and both return it.
         if( this.fileDao == null )
         {
            this.fileDao = new AppFileDaoImpl( this );
         }
         return this.fileDao;
      }
   }
}
