/*
 * Room data-access code for the app_file table, mapping FileEntity fields to twenty columns. The
 * constructor builds three statement adapters that bind an entity's fields in column order: an
 * insert, a delete keyed only by file_id, and an update that rewrites every column and matches the
 * row by file_id. Each write runs inside a begin, mark-successful, end transaction, so a statement
 * that throws rolls back the whole call. Each read acquires a pooled RoomSQLiteQuery, finds column
 * indexes by name and builds one FileEntity per row, and its finally block closes the cursor and
 * releases the query. Dates are stored as text through one shared DateConverter: formatDate on the
 * way in, parseDate on the way out.
 */
package app.database.dao;

import android.database.Cursor;

import app.database.converter.DateConverter;
import app.database.entity.FileEntity;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AppFileDaoImpl implements FileDao {
    /**
     * One converter serves all three adapters and every read, so insert_date text written by
     * formatDate is read back by parseDate on the same instance.
     */
    public final DateConverter converter = new DateConverter();
    public final RoomDatabase database;
    /**
     * In each adapter, the query string and the bind code must agree: placeholder n receives the
     * nth value bound.
     */
    public final EntityInsertionAdapter<FileEntity> insertAdapter;
    public final EntityDeletionOrUpdateAdapter<FileEntity> deleteAdapter;
    public final EntityDeletionOrUpdateAdapter<FileEntity> updateAdapter;

    public AppFileDaoImpl(RoomDatabase database) {
        this.database = database;
        new AtomicBoolean(false);
        // Placeholders 1 to 20 follow the column list in createQuery. A new column must be added
        // to both, in the same position, or values land in the wrong columns.
        this.insertAdapter = new EntityInsertionAdapter(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, Object obj) {
                FileEntity fileEntity = (FileEntity) obj;
                // Placeholder 1 sits inside nullif(?, 0). For example, an entity with fileId 0 is
                // inserted with NULL passed for file_id instead of 0.
                statement.bindLong(1, fileEntity.fileId);
                // Each nullable string field is bound with bindNull when it is null, instead of
                // being passed to bindString.
                if (fileEntity.fileGuild == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, fileEntity.fileGuild);
                }
                if (fileEntity.fileTitle == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, fileEntity.fileTitle);
                }
                if (fileEntity.fileDescription == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, fileEntity.fileDescription);
                }
                if (fileEntity.filePath == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, fileEntity.filePath);
                }
                statement.bindLong(6, fileEntity.fileSize);
                statement.bindLong(7, fileEntity.downloadedSize);
                statement.bindLong(8, fileEntity.fileType);
                if (fileEntity.mimeType == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, fileEntity.mimeType);
                }
                statement.bindLong(10, fileEntity.downloadStatus);
                // The date becomes text before binding. A null result from formatDate is stored as
                // NULL in insert_date.
                String insertDate = AppFileDaoImpl.this.converter.formatDate(fileEntity.insertDate);
                if (insertDate == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, insertDate);
                }
                // is_private is the column that getFiles filters on with its second argument.
                statement.bindLong(12, fileEntity.isPrivate);
                if (fileEntity.pageUrl == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, fileEntity.pageUrl);
                }
                if (fileEntity.pageSourceCode == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, fileEntity.pageSourceCode);
                }
                if (fileEntity.downloadUrl == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, fileEntity.downloadUrl);
                }
                if (fileEntity.imageUrl == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, fileEntity.imageUrl);
                }
                statement.bindLong(17, fileEntity.duration);
                if (fileEntity.resolution == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, fileEntity.resolution);
                }
                statement.bindLong(19, fileEntity.mediaStoreId);
                if (fileEntity.requestHeaders == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, fileEntity.requestHeaders);
                }
            }

            @Override
            public String createQuery() {
                // OR ABORT makes a constraint conflict throw. insert then ends its transaction
                // without marking it successful, so nothing from that call is kept.
                return "INSERT OR ABORT INTO `app_file` (`file_id`,`file_guid`,`file_title`,`file_description`,`file_path`,`file_size`,`downloaded_size`,`file_type`,`mime_type`,`download_status`,`insert_date`,`is_private`,`page_url`,`page_source_code`,`download_url`,`image_url`,`duration`,`resolution`,`media_store_id`,`request_headers`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        // Delete binds only fileId, so every other field of the passed entity is ignored. An id
        // that matches no row deletes nothing.
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, Object obj) {
                statement.bindLong(1, ((FileEntity) obj).fileId);
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `app_file` WHERE `file_id` = ?";
            }
        };
        // Binds the same twenty fields at 1 to 20 for the SET list, then fileId again at 21 for
        // the WHERE clause. The row is found by the entity's own id, and file_id is rewritten to
        // that same value.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, Object obj) {
                FileEntity fileEntity = (FileEntity) obj;
                statement.bindLong(1, fileEntity.fileId);
                if (fileEntity.fileGuild == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, fileEntity.fileGuild);
                }
                if (fileEntity.fileTitle == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, fileEntity.fileTitle);
                }
                if (fileEntity.fileDescription == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, fileEntity.fileDescription);
                }
                if (fileEntity.filePath == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, fileEntity.filePath);
                }
                statement.bindLong(6, fileEntity.fileSize);
                statement.bindLong(7, fileEntity.downloadedSize);
                statement.bindLong(8, fileEntity.fileType);
                if (fileEntity.mimeType == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, fileEntity.mimeType);
                }
                statement.bindLong(10, fileEntity.downloadStatus);
                // Same date handling as the insert adapter: a null result from formatDate is
                // written as NULL.
                String insertDate = AppFileDaoImpl.this.converter.formatDate(fileEntity.insertDate);
                if (insertDate == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, insertDate);
                }
                statement.bindLong(12, fileEntity.isPrivate);
                if (fileEntity.pageUrl == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, fileEntity.pageUrl);
                }
                if (fileEntity.pageSourceCode == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, fileEntity.pageSourceCode);
                }
                if (fileEntity.downloadUrl == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, fileEntity.downloadUrl);
                }
                if (fileEntity.imageUrl == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, fileEntity.imageUrl);
                }
                statement.bindLong(17, fileEntity.duration);
                if (fileEntity.resolution == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, fileEntity.resolution);
                }
                statement.bindLong(19, fileEntity.mediaStoreId);
                if (fileEntity.requestHeaders == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, fileEntity.requestHeaders);
                }
                // Placeholder 21 is the WHERE key. An entity whose fileId matches no row changes
                // nothing and does not throw here.
                statement.bindLong(21, fileEntity.fileId);
            }

            @Override
            public String createQuery() {
                // OR ABORT: if the new values break a constraint, the statement throws and
                // update's transaction rolls back.
                return "UPDATE OR ABORT `app_file` SET `file_id` = ?,`file_guid` = ?,`file_title` = ?,`file_description` = ?,`file_path` = ?,`file_size` = ?,`downloaded_size` = ?,`file_type` = ?,`mime_type` = ?,`download_status` = ?,`insert_date` = ?,`is_private` = ?,`page_url` = ?,`page_source_code` = ?,`download_url` = ?,`image_url` = ?,`duration` = ?,`resolution` = ?,`media_store_id` = ?,`request_headers` = ? WHERE `file_id` = ?";
            }
        };
    }

    /**
     * Returns the row id that insertAndReturnId reports for the new row. If the statement throws,
     * setTransactionSuccessful is skipped, endTransaction rolls back, and the exception reaches
     * the caller with no value returned.
     */
    @Override
    public long insert(FileEntity files) {
        FileEntity files2 = (FileEntity) files;
        // Room check that throws if this blocking call is made from inside a suspending Room
        // transaction. It runs before any transaction is opened.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        long rowId;
        try {
            EntityInsertionAdapter<FileEntity> adapter = this.insertAdapter;
            // binds, executes and hands the statement back to the adapter, also when it throws
            rowId = adapter.insertAndReturnId(files2);
            // Only marks the transaction; the commit happens when endTransaction runs in finally.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
        return rowId;
    }

    /**
     * Returns rows whose download_status equals the first argument and whose is_private equals the
     * second, highest file_id first. For example, getFiles(1, 0) runs download_status=1 and
     * is_private=0. No match gives an empty list, not null.
     */
    @Override
    public List<FileEntity> getFiles(int unfinishedStatus, int mime) {
        // acquire hands out a pooled query sized for two arguments. It must be released in the
        // finally below and never used after that.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from app_file where download_status=? and is_private=? order by file_id desc", 2);
        query.bindLong(1, unfinishedStatus);
        query.bindLong(2, mime);
        this.database.assertNotSuspendingTransaction();
        // Each index variable holds the position of the column named in its own lookup call. For
        // example, mimeType holds the index of file_id and cursor holds the index of file_guid.
        Cursor columnIndexOrThrow = DBUtil.query(this.database, query, false, null);
        try {
            // Finding columns by name keeps the mapping independent of the column order of select
            // *. A column the cursor lacks makes getColumnIndexOrThrow throw instead of reading a
            // wrong column.
            int mimeType = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "file_id");
            int cursor = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "file_guid");
            int insertDate = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "file_title");
            int isPrivate = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "file_description");
            int pageUrl = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "file_path");
            int pageSourceCode = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "file_size");
            int downloadUrl = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "downloaded_size");
            int imageUrl = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "file_type");
            int duration = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "mime_type");
            int resolution = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "download_status");
            int mediaStoreId = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "insert_date");
            int requestHeaders = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "is_private");
            int pageSourceCode2 = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "page_url");
            int downloadUrl2 = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "page_source_code");
            int imageUrl2 = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "download_url");
            int duration2 = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "image_url");
            int resolution2 = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "duration");
            int mediaStoreId2 = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "resolution");
            int requestHeaders2 = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "media_store_id");
            int all = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "request_headers");
            // The list is sized to the cursor's row count, so it never has to grow while rows are
            // added.
            ArrayList arrayList = new ArrayList(columnIndexOrThrow.getCount());
            while (columnIndexOrThrow.moveToNext()) {
                // Constructor arguments follow the table's column order, file_id through
                // request_headers. String columns are checked with isNull so SQL NULL becomes
                // null, while numeric columns are read with getLong or getInt without that check.
                // insert_date text goes through parseDate, and a NULL in that column is passed on
                // as null.
                FileEntity fileEntity = new FileEntity(columnIndexOrThrow.getLong(mimeType), columnIndexOrThrow.isNull(cursor) ? null : columnIndexOrThrow.getString(cursor), columnIndexOrThrow.isNull(insertDate) ? null : columnIndexOrThrow.getString(insertDate), columnIndexOrThrow.isNull(isPrivate) ? null : columnIndexOrThrow.getString(isPrivate), columnIndexOrThrow.isNull(pageUrl) ? null : columnIndexOrThrow.getString(pageUrl), columnIndexOrThrow.getLong(pageSourceCode), columnIndexOrThrow.getLong(downloadUrl), columnIndexOrThrow.getInt(imageUrl), columnIndexOrThrow.isNull(duration) ? null : columnIndexOrThrow.getString(duration), columnIndexOrThrow.getInt(resolution), this.converter.parseDate(columnIndexOrThrow.isNull(mediaStoreId) ? null : columnIndexOrThrow.getString(mediaStoreId)), columnIndexOrThrow.getInt(requestHeaders), columnIndexOrThrow.isNull(pageSourceCode2) ? null : columnIndexOrThrow.getString(pageSourceCode2), columnIndexOrThrow.isNull(downloadUrl2) ? null : columnIndexOrThrow.getString(downloadUrl2), columnIndexOrThrow.isNull(imageUrl2) ? null : columnIndexOrThrow.getString(imageUrl2), columnIndexOrThrow.isNull(duration2) ? null : columnIndexOrThrow.getString(duration2), columnIndexOrThrow.getInt(resolution2), columnIndexOrThrow.isNull(mediaStoreId2) ? null : columnIndexOrThrow.getString(mediaStoreId2), columnIndexOrThrow.getLong(requestHeaders2), columnIndexOrThrow.isNull(all) ? null : columnIndexOrThrow.getString(all));
                arrayList.add(fileEntity);
            }
            return arrayList;
        } finally {
            // Runs on every exit, including a throw from a lookup or from parseDate. The cursor is
            // closed before the query goes back to the pool.
            columnIndexOrThrow.close();
            query.release();
        }
    }

    /**
     * Returns rows whose download_status is any of the given values, highest file_id first. For
     * example, getFilesByTypes(2, 5) builds select * from app_file where download_status IN (?,?)
     * order by file_id desc, then binds 2 at 1 and 5 at 2.
     */
    @Override
    public List<FileEntity> getFilesByTypes(int... types) {
        StringBuilder sb = new StringBuilder();
        sb.append("select * from app_file where download_status IN (");
        int size = types.length;
        // Appends exactly size placeholders separated by commas, so the SQL text and the argument
        // count come from the same array length.
        StringUtil.appendPlaceholders(sb, size);
        sb.append(") order by file_id desc");
        // The argument count passed to acquire equals the number of placeholders just appended.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sb.toString(), size);
        int length = types.length;
        int i = 0;
        int argIndex = 1;
        // Placeholders are 1-based, so argIndex always runs one ahead of the array index i.
        while (i < length) {
            query.bindLong(argIndex, types[i]);
            i++;
            argIndex++;
        }
        // Same guard as in the other DAO calls, placed after binding and before the query runs.
        this.database.assertNotSuspendingTransaction();
        Cursor columnIndexOrThrow = DBUtil.query(this.database, query, false, null);
        try {
            int cursor = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "file_id");
            int pageUrl = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "file_guid");
            int imageUrl = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "file_title");
            int resolution = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "file_description");
            int mimeType = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "file_path");
            int downloadStatus = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "file_size");
            int requestHeaders = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "downloaded_size");
            int insertDate = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "file_type");
            int isPrivate = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "mime_type");
            int pageSourceCode = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "download_status");
            int duration = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "insert_date");
            int downloadUrl = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "is_private");
            int pageUrl2 = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "page_url");
            int downloadUrl2 = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "page_source_code");
            int imageUrl2 = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "download_url");
            int resolution2 = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "image_url");
            int duration2 = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "duration");
            int resolution3 = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "resolution");
            int mediaStoreId = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "media_store_id");
            int requestHeaders2 = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "request_headers");
            ArrayList arrayList = new ArrayList(columnIndexOrThrow.getCount());
            while (columnIndexOrThrow.moveToNext()) {
                // Same positional mapping as in getFiles, but with different local names. Here
                // cursor holds the index of file_id and pageUrl holds the index of file_guid, so
                // the lookup strings, not the names, show what each argument is.
                FileEntity fileEntity = new FileEntity(columnIndexOrThrow.getLong(cursor), columnIndexOrThrow.isNull(pageUrl) ? null : columnIndexOrThrow.getString(pageUrl), columnIndexOrThrow.isNull(imageUrl) ? null : columnIndexOrThrow.getString(imageUrl), columnIndexOrThrow.isNull(resolution) ? null : columnIndexOrThrow.getString(resolution), columnIndexOrThrow.isNull(mimeType) ? null : columnIndexOrThrow.getString(mimeType), columnIndexOrThrow.getLong(downloadStatus), columnIndexOrThrow.getLong(requestHeaders), columnIndexOrThrow.getInt(insertDate), columnIndexOrThrow.isNull(isPrivate) ? null : columnIndexOrThrow.getString(isPrivate), columnIndexOrThrow.getInt(pageSourceCode), this.converter.parseDate(columnIndexOrThrow.isNull(duration) ? null : columnIndexOrThrow.getString(duration)), columnIndexOrThrow.getInt(downloadUrl), columnIndexOrThrow.isNull(pageUrl2) ? null : columnIndexOrThrow.getString(pageUrl2), columnIndexOrThrow.isNull(downloadUrl2) ? null : columnIndexOrThrow.getString(downloadUrl2), columnIndexOrThrow.isNull(imageUrl2) ? null : columnIndexOrThrow.getString(imageUrl2), columnIndexOrThrow.isNull(resolution2) ? null : columnIndexOrThrow.getString(resolution2), columnIndexOrThrow.getInt(duration2), columnIndexOrThrow.isNull(resolution3) ? null : columnIndexOrThrow.getString(resolution3), columnIndexOrThrow.getLong(mediaStoreId), columnIndexOrThrow.isNull(requestHeaders2) ? null : columnIndexOrThrow.getString(requestHeaders2));
                arrayList.add(fileEntity);
            }
            return arrayList;
        } finally {
            // Closes and releases on every exit, as in getFiles. Returning from inside the try
            // still passes through here.
            columnIndexOrThrow.close();
            query.release();
        }
    }

    /**
     * Runs the update statement once per entity inside one transaction. If any entity's update
     * throws, the updates already made in the same call are rolled back with it. An empty array
     * executes no statement.
     */
    @Override
    public void update(FileEntity... fileArr) {
        FileEntity[] files = (FileEntity[]) fileArr;
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handleMultiple returns the number of rows changed, and update discards it, so the
            // caller cannot see from the call whether an entity matched any row.
            this.updateAdapter.handleMultiple(files);
            this.database.setTransactionSuccessful();
        } finally {
            // Commits if the transaction was marked successful above; otherwise it rolls back.
            this.database.endTransaction();
        }
    }

    /**
     * Deletes each entity's row by its file_id inside one transaction. A throw on any entity rolls
     * back every delete made in that call, and an empty array deletes nothing.
     */
    @Override
    public void delete(FileEntity... fileArr) {
        // fileArr must really be a FileEntity[], as in update.
        FileEntity[] files = (FileEntity[]) fileArr;
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.deleteAdapter.handleMultiple(files);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Returns the first row whose file_path equals the argument, or null when none does. The query
     * has no ordering, so if several rows share a path, the database decides which one comes
     * first.
     */
    @Override
    public FileEntity getFileByGuid(String fileGuid) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from app_file where file_path=?", 1);
        // A null argument is bound as NULL. Because file_path = NULL is never true in SQL, that
        // case always yields null.
        if (fileGuid == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, fileGuid);
        }
        this.database.assertNotSuspendingTransaction();
        FileEntity fileEntity = null;
        Cursor columnIndexOrThrow = DBUtil.query(this.database, query, false, null);
        try {
            int mimeType = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "file_id");
            int cursor = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "file_guid");
            int resolution = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "file_title");
            int isPrivate = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "file_description");
            int downloadUrl = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "file_path");
            int pageSourceCode = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "file_size");
            int requestHeaders = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "downloaded_size");
            int pageUrl = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "file_type");
            int pageSourceCode2 = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "mime_type");
            int insertDate = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "download_status");
            int downloadStatus = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "insert_date");
            int imageUrl = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "is_private");
            int downloadUrl2 = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "page_url");
            int pageUrl2 = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "page_source_code");
            int imageUrl2 = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "download_url");
            int resolution2 = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "image_url");
            int duration = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "duration");
            int mediaStoreId = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "resolution");
            int requestHeaders2 = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "media_store_id");
            int all = CursorUtil.getColumnIndexOrThrow(columnIndexOrThrow, "request_headers");
            // moveToFirst is false on an empty result, which leaves fileEntity null. Only the
            // first row is ever read.
            if (columnIndexOrThrow.moveToFirst()) {
                fileEntity = new FileEntity(columnIndexOrThrow.getLong(mimeType), columnIndexOrThrow.isNull(cursor) ? null : columnIndexOrThrow.getString(cursor), columnIndexOrThrow.isNull(resolution) ? null : columnIndexOrThrow.getString(resolution), columnIndexOrThrow.isNull(isPrivate) ? null : columnIndexOrThrow.getString(isPrivate), columnIndexOrThrow.isNull(downloadUrl) ? null : columnIndexOrThrow.getString(downloadUrl), columnIndexOrThrow.getLong(pageSourceCode), columnIndexOrThrow.getLong(requestHeaders), columnIndexOrThrow.getInt(pageUrl), columnIndexOrThrow.isNull(pageSourceCode2) ? null : columnIndexOrThrow.getString(pageSourceCode2), columnIndexOrThrow.getInt(insertDate), this.converter.parseDate(columnIndexOrThrow.isNull(downloadStatus) ? null : columnIndexOrThrow.getString(downloadStatus)), columnIndexOrThrow.getInt(imageUrl), columnIndexOrThrow.isNull(downloadUrl2) ? null : columnIndexOrThrow.getString(downloadUrl2), columnIndexOrThrow.isNull(pageUrl2) ? null : columnIndexOrThrow.getString(pageUrl2), columnIndexOrThrow.isNull(imageUrl2) ? null : columnIndexOrThrow.getString(imageUrl2), columnIndexOrThrow.isNull(resolution2) ? null : columnIndexOrThrow.getString(resolution2), columnIndexOrThrow.getInt(duration), columnIndexOrThrow.isNull(mediaStoreId) ? null : columnIndexOrThrow.getString(mediaStoreId), columnIndexOrThrow.getLong(requestHeaders2), columnIndexOrThrow.isNull(all) ? null : columnIndexOrThrow.getString(all));
            }
            // Null here means no row matched. The finally block still closes the cursor and
            // releases the query before the value reaches the caller.
            return fileEntity;
        } finally {
            columnIndexOrThrow.close();
            query.release();
        }
    }
}
