package tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.data;

import android.content.Context;

import app.database.dao.AppFileDaoImpl;
import app.database.dao.FileDao;

import e.w.i_2;
import e.w.j_2;
import e.w.k_2;
import e.w.p.d_2;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Opens the database and checks the single app_file table against the columns expected in g().
 */
public final class AppDatabase_Impl extends AppDatabase
{
   /**
    * Volatile so the double-checked initialization in getFileDao hands other threads a fully built
    * DAO.
    */
   public volatile FileDao fileDao;


   @Override
   public e.y.a.c e( final e.w.c configuration )
   {
      // The first string after the callback equals the identity_hash inserted into
      // room_master_table in a().
      final k_2 callback_ = new k_2(
         configuration,
         new k_2.a( 3 )
         {
            public void a( final e.y.a.b_2 db )
            {
               // The columns and NOT NULL flags here must match the map built in g(), or g()
               // reports a mismatch for this table.
               db.execSQL( "CREATE TABLE IF NOT EXISTS `app_file` (`file_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `file_guid` TEXT NOT NULL, `file_title` TEXT NOT NULL, `file_description` TEXT NOT NULL, `file_path` TEXT NOT NULL, `file_size` INTEGER NOT NULL, `downloaded_size` INTEGER NOT NULL, `file_type` INTEGER NOT NULL, `mime_type` TEXT NOT NULL, `download_status` INTEGER NOT NULL, `insert_date` TEXT NOT NULL, `is_private` INTEGER NOT NULL, `page_url` TEXT NOT NULL, `page_source_code` TEXT, `download_url` TEXT NOT NULL, `image_url` TEXT NOT NULL, `duration` INTEGER NOT NULL, `resolution` TEXT NOT NULL, `media_store_id` INTEGER NOT NULL, `request_headers` TEXT)" );
               db.execSQL( "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)" );
               db.execSQL( "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f4ce6f9f1e7e3cfc8b28f685c742d72c')" );
            }


            public void b( final e.y.a.b_2 db )
            {
               // The table is dropped before the loop, so a null entry in g_4 throws only after
               // the drop.
               db.execSQL( "DROP TABLE IF EXISTS `app_file`" );
               if( AppDatabase_Impl.this.g_4 != null )
               {
                  for( int i = 0, size = AppDatabase_Impl.this.g_4.size(); i < size; ++i )
                  {
                     final j_2.b_2 callback = AppDatabase_Impl.this.g_4.get( i );
                     Objects.requireNonNull( callback );
                  }
               }
            }


            public void c( final e.y.a.b_2 db )
            {
               if( AppDatabase_Impl.this.g_4 != null )
               {
                  for( int i = 0, size = AppDatabase_Impl.this.g_4.size(); i < size; ++i )
                  {
                     final j_2.b_2 callback = AppDatabase_Impl.this.g_4.get( i );
                     callback.a( db );
                  }
               }
            }


            public void d( final e.y.a.b_2 db )
            {
               // Order: a_4 is set first, then k(db), then b(db) on each g_4 entry.
               AppDatabase_Impl.this.a_4 = db;
               AppDatabase_Impl.this.k( db );
               if( AppDatabase_Impl.this.g_4 != null )
               {
                  for( int i = 0, size = AppDatabase_Impl.this.g_4.size(); i < size; ++i )
                  {
                     final j_2.b_2 callback = AppDatabase_Impl.this.g_4.get( i );
                     callback.b( db );
                  }
               }
            }


            public void e( final e.y.a.b_2 db )
            {
            }


            public void f( final e.y.a.b_2 db )
            {
               e.w.p.b_2.a( db );
            }


            public k_2.b_2 g( final e.y.a.b_2 db )
            {
               final HashMap< String, d_2.a > hashMap = new HashMap<>( 20 );
               // The third argument is false exactly for page_source_code and request_headers, the
               // two columns declared without NOT NULL. Only file_id, the primary key, has 1 as
               // the fourth argument.
               hashMap.put( "file_id", new d_2.a( "file_id", "INTEGER", true, 1, null, 1 ) );
               hashMap.put( "file_guid", new d_2.a( "file_guid", "TEXT", true, 0, null, 1 ) );
               hashMap.put( "file_title", new d_2.a( "file_title", "TEXT", true, 0, null, 1 ) );
               hashMap.put( "file_description", new d_2.a( "file_description", "TEXT", true, 0, null, 1 ) );
               hashMap.put( "file_path", new d_2.a( "file_path", "TEXT", true, 0, null, 1 ) );
               hashMap.put( "file_size", new d_2.a( "file_size", "INTEGER", true, 0, null, 1 ) );
               hashMap.put( "downloaded_size", new d_2.a( "downloaded_size", "INTEGER", true, 0, null, 1 ) );
               hashMap.put( "file_type", new d_2.a( "file_type", "INTEGER", true, 0, null, 1 ) );
               hashMap.put( "mime_type", new d_2.a( "mime_type", "TEXT", true, 0, null, 1 ) );
               hashMap.put( "download_status", new d_2.a( "download_status", "INTEGER", true, 0, null, 1 ) );
               hashMap.put( "insert_date", new d_2.a( "insert_date", "TEXT", true, 0, null, 1 ) );
               hashMap.put( "is_private", new d_2.a( "is_private", "INTEGER", true, 0, null, 1 ) );
               hashMap.put( "page_url", new d_2.a( "page_url", "TEXT", true, 0, null, 1 ) );
               hashMap.put( "page_source_code", new d_2.a( "page_source_code", "TEXT", false, 0, null, 1 ) );
               hashMap.put( "download_url", new d_2.a( "download_url", "TEXT", true, 0, null, 1 ) );
               hashMap.put( "image_url", new d_2.a( "image_url", "TEXT", true, 0, null, 1 ) );
               hashMap.put( "duration", new d_2.a( "duration", "INTEGER", true, 0, null, 1 ) );
               hashMap.put( "resolution", new d_2.a( "resolution", "TEXT", true, 0, null, 1 ) );
               hashMap.put( "media_store_id", new d_2.a( "media_store_id", "INTEGER", true, 0, null, 1 ) );
               hashMap.put( "request_headers", new d_2.a( "request_headers", "TEXT", false, 0, null, 1 ) );
               final HashSet< d_2.b_2 > hashSet = new HashSet<>( 0 );
               final HashSet< d_2.d_3 > hashSet2 = new HashSet<>( 0 );
               final d_2 expected = new d_2( "app_file", hashMap, hashSet, hashSet2 );
               // Reads the actual layout of app_file from db to compare with the expected one.
               final d_2 found = d_2.a( db, "app_file" );
               // On mismatch the message holds the table, the entity class and both layouts. On a
               // match the result is true with a null message.
               return !expected.equals( found ) ?
                  new k_2.b_2( false, "app_file(tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.data.entities.FileEntity).\n Expected:\n" + expected + "\n Found:\n" + found ) : new k_2.b_2( true, null );
            }
         }, "f4ce6f9f1e7e3cfc8b28f685c742d72c", "98701d0fe6d30ab4590ff5be3a008f1f"
      );
      final Context context = configuration.b;
      final String name = configuration.c;
      // Only the context is checked; name is passed on unchecked and may be null.
      if( context == null )
      {
         throw new IllegalArgumentException( "Must set a non-null context to create the configuration." );
      }
      return new e.y.a.g.b_2( context, name, callback_, false );
   }


   @Override
   public i_2 d()
   {
      final HashMap< String, String > shadowTablesMap = new HashMap<>( 0 );
      final HashMap< String, Set< String > > viewTables = new HashMap<>( 0 );
      // Both maps are empty; app_file is the only table name given.
      return new i_2( this, shadowTablesMap, viewTables, "app_file" );
   }


   @Override
   public Map< Class< ? >, List< Class< ? > > > g()
   {
      final HashMap< Class< ? >, List< Class< ? > > > hashMap = new HashMap<>();
      hashMap.put( FileDao.class, Collections.emptyList() );
      return hashMap;
   }


   @Override
   public FileDao getFileDao()
   {
      // Fast path without locking once the DAO exists.
      if( this.fileDao != null )
      {
         return this.fileDao;
      }
      synchronized( (Object)this )
      {
         // Checked again under the lock so that concurrent first callers create only one
         // AppFileDaoImpl.
         if( this.fileDao == null )
         {
            this.fileDao = new AppFileDaoImpl( this );
         }
         return this.fileDao;
      }
   }
}
