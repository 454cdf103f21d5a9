package app.database.dao;

import android.database.Cursor;

import app.database.converter.DateConverter;
import app.database.entity.FileEntity;

import e.u.m_2;
import e.w.e_2;
import e.w.f_2;
import e.w.j_2;
import e.w.l_2;
import e.w.p.c;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Maps FileEntity to the app_file table. Insert, update and delete bind the same twenty columns in
 * the same order, so the bindings and the SQL in each c() must change together.
 */
public final class AppFileDaoImpl implements FileDao {
    public final DateConverter converter = new DateConverter();
    public final j_2 database;
    public final f_2<FileEntity> insertAdapter;
    public final e_2<FileEntity> deleteAdapter;
    public final e_2<FileEntity> updateAdapter;

    public AppFileDaoImpl(j_2 database) {
        this.database = database;
        new AtomicBoolean(false);
        this.insertAdapter = new f_2(database) {
            @Override
            public void e(e.y.a.f_2 statement, Object obj) {
                // Bind indices 1 to 20 follow the column list in c(). Adding, removing or
                // reordering a column means changing both together.
                FileEntity fileEntity = (FileEntity) obj;
                statement.I(1, fileEntity.fileId);
                // The field fileGuild feeds the file_guid column. Every nullable text field is
                // tested first, so the string bind only ever receives a non-null value.
                if (fileEntity.fileGuild == null) {
                    statement.e0(2);
                } else {
                    statement.m(2, fileEntity.fileGuild);
                }
                if (fileEntity.fileTitle == null) {
                    statement.e0(3);
                } else {
                    statement.m(3, fileEntity.fileTitle);
                }
                if (fileEntity.fileDescription == null) {
                    statement.e0(4);
                } else {
                    statement.m(4, fileEntity.fileDescription);
                }
                if (fileEntity.filePath == null) {
                    statement.e0(5);
                } else {
                    statement.m(5, fileEntity.filePath);
                }
                statement.I(6, fileEntity.fileSize);
                statement.I(7, fileEntity.downloadedSize);
                // Int fields are widened to long for binding, which loses nothing.
                statement.I(8, (long) fileEntity.fileType);
                if (fileEntity.mimeType == null) {
                    statement.e0(9);
                } else {
                    statement.m(9, fileEntity.mimeType);
                }
                statement.I(10, (long) fileEntity.downloadStatus);
                // A null result from the converter is stored as NULL in insert_date.
                String insertDate = AppFileDaoImpl.this.converter.formatDate(fileEntity.insertDate);
                if (insertDate == null) {
                    statement.e0(11);
                } else {
                    statement.m(11, insertDate);
                }
                statement.I(12, (long) fileEntity.isPrivate);
                if (fileEntity.pageUrl == null) {
                    statement.e0(13);
                } else {
                    statement.m(13, fileEntity.pageUrl);
                }
                if (fileEntity.pageSourceCode == null) {
                    statement.e0(14);
                } else {
                    statement.m(14, fileEntity.pageSourceCode);
                }
                if (fileEntity.downloadUrl == null) {
                    statement.e0(15);
                } else {
                    statement.m(15, fileEntity.downloadUrl);
                }
                if (fileEntity.imageUrl == null) {
                    statement.e0(16);
                } else {
                    statement.m(16, fileEntity.imageUrl);
                }
                statement.I(17, (long) fileEntity.duration);
                if (fileEntity.resolution == null) {
                    statement.e0(18);
                } else {
                    statement.m(18, fileEntity.resolution);
                }
                statement.I(19, fileEntity.mediaStoreId);
                if (fileEntity.requestHeaders == null) {
                    statement.e0(20);
                } else {
                    statement.m(20, fileEntity.requestHeaders);
                }
            }

            @Override
            public String c() {
                // The nullif writes a fileId of 0 as NULL instead of the key 0. OR ABORT makes a
                // constraint conflict fail this statement and undo its changes rather than replace
                // the existing row.
                return "INSERT OR ABORT INTO `app_file` (`file_id`,`file_guid`,`file_title`,`file_description`,`file_path`,`file_size`,`downloaded_size`,`file_type`,`mime_type`,`download_status`,`insert_date`,`is_private`,`page_url`,`page_source_code`,`download_url`,`image_url`,`duration`,`resolution`,`media_store_id`,`request_headers`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.deleteAdapter = new e_2(database) {
            @Override
            public void e(e.y.a.f_2 statement, Object obj) {
                // Only fileId is read. Every other field of the entity is ignored when matching
                // the row to delete.
                statement.I(1, ((FileEntity) obj).fileId);
            }

            @Override
            public String c() {
                return "DELETE FROM `app_file` WHERE `file_id` = ?";
            }
        };
        this.updateAdapter = new e_2(database) {
            @Override
            public void e(e.y.a.f_2 statement, Object obj) {
                FileEntity fileEntity = (FileEntity) obj;
                // Indices 1 to 20 repeat the insert bindings and must match the SET list in c().
                statement.I(1, fileEntity.fileId);
                if (fileEntity.fileGuild == null) {
                    statement.e0(2);
                } else {
                    statement.m(2, fileEntity.fileGuild);
                }
                if (fileEntity.fileTitle == null) {
                    statement.e0(3);
                } else {
                    statement.m(3, fileEntity.fileTitle);
                }
                if (fileEntity.fileDescription == null) {
                    statement.e0(4);
                } else {
                    statement.m(4, fileEntity.fileDescription);
                }
                if (fileEntity.filePath == null) {
                    statement.e0(5);
                } else {
                    statement.m(5, fileEntity.filePath);
                }
                statement.I(6, fileEntity.fileSize);
                statement.I(7, fileEntity.downloadedSize);
                statement.I(8, (long) fileEntity.fileType);
                if (fileEntity.mimeType == null) {
                    statement.e0(9);
                } else {
                    statement.m(9, fileEntity.mimeType);
                }
                statement.I(10, (long) fileEntity.downloadStatus);
                String insertDate = AppFileDaoImpl.this.converter.formatDate(fileEntity.insertDate);
                if (insertDate == null) {
                    statement.e0(11);
                } else {
                    statement.m(11, insertDate);
                }
                statement.I(12, (long) fileEntity.isPrivate);
                if (fileEntity.pageUrl == null) {
                    statement.e0(13);
                } else {
                    statement.m(13, fileEntity.pageUrl);
                }
                if (fileEntity.pageSourceCode == null) {
                    statement.e0(14);
                } else {
                    statement.m(14, fileEntity.pageSourceCode);
                }
                if (fileEntity.downloadUrl == null) {
                    statement.e0(15);
                } else {
                    statement.m(15, fileEntity.downloadUrl);
                }
                if (fileEntity.imageUrl == null) {
                    statement.e0(16);
                } else {
                    statement.m(16, fileEntity.imageUrl);
                }
                statement.I(17, (long) fileEntity.duration);
                if (fileEntity.resolution == null) {
                    statement.e0(18);
                } else {
                    statement.m(18, fileEntity.resolution);
                }
                statement.I(19, fileEntity.mediaStoreId);
                if (fileEntity.requestHeaders == null) {
                    statement.e0(20);
                } else {
                    statement.m(20, fileEntity.requestHeaders);
                }
                // Index 21 fills the WHERE clause. fileId is bound to both SET and WHERE, so the
                // key never changes here. If no row has that id, nothing is updated.
                statement.I(21, fileEntity.fileId);
            }

            @Override
            public String c() {
                return "UPDATE OR ABORT `app_file` SET `file_id` = ?,`file_guid` = ?,`file_title` = ?,`file_description` = ?,`file_path` = ?,`file_size` = ?,`downloaded_size` = ?,`file_type` = ?,`mime_type` = ?,`download_status` = ?,`insert_date` = ?,`is_private` = ?,`page_url` = ?,`page_source_code` = ?,`download_url` = ?,`image_url` = ?,`duration` = ?,`resolution` = ?,`media_store_id` = ?,`request_headers` = ? WHERE `file_id` = ?";
            }
        };
    }

    @Override
    public long insert(Object files) {
        // The argument must be a FileEntity, or this cast throws ClassCastException.
        FileEntity files2 = (FileEntity) files;
        this.database.b();
        this.database.c();
        long rowId;
        try {
            f_2<FileEntity> adapter = this.insertAdapter;
            e.y.a.f_2 statement = adapter.a();
            try {
                adapter.e(statement, files2);
                rowId = statement.B0();
            } catch (Throwable t) {
                // hand the statement back to the adapter before rethrowing
                adapter.d(statement);
                throw t;
            }
            // unlock the adapter's cached statement for reuse
            if (statement == adapter.c) {
                adapter.a.set(false);
            }
            // This is reached only when binding and executing both succeeded. On any throw, only
            // the finally call runs and nothing is returned.
            this.database.n();
        } finally {
            this.database.f();
        }
        return rowId;
    }

    @Override
    public List<FileEntity> getFiles(int unfinishedStatus, int mime) {
        // Despite its name, the second argument is compared with is_private, not mime_type. Rows
        // come back with the highest file_id first.
        l_2 Mime = l_2.l("select * from app_file where download_status=? and is_private=? order by file_id desc", 2);
        Mime.I(1, (long) unfinishedStatus);
        Mime.I(2, (long) mime);
        this.database.b();
        Cursor columnIndexOrThrow = e.w.p.b_2.c(this.database, Mime, false, null);
        try {
            // Local names do not match their columns. Each one holds the index of the column named
            // in its own call; for example, mimeType is the index of file_id.
            int mimeType = m_2.f(columnIndexOrThrow, "file_id");
            int cursor = m_2.f(columnIndexOrThrow, "file_guid");
            int insertDate = m_2.f(columnIndexOrThrow, "file_title");
            int isPrivate = m_2.f(columnIndexOrThrow, "file_description");
            int pageUrl = m_2.f(columnIndexOrThrow, "file_path");
            int pageSourceCode = m_2.f(columnIndexOrThrow, "file_size");
            int downloadUrl = m_2.f(columnIndexOrThrow, "downloaded_size");
            int imageUrl = m_2.f(columnIndexOrThrow, "file_type");
            int duration = m_2.f(columnIndexOrThrow, "mime_type");
            int resolution = m_2.f(columnIndexOrThrow, "download_status");
            int mediaStoreId = m_2.f(columnIndexOrThrow, "insert_date");
            int requestHeaders = m_2.f(columnIndexOrThrow, "is_private");
            int pageSourceCode2 = m_2.f(columnIndexOrThrow, "page_url");
            int downloadUrl2 = m_2.f(columnIndexOrThrow, "page_source_code");
            int imageUrl2 = m_2.f(columnIndexOrThrow, "download_url");
            int duration2 = m_2.f(columnIndexOrThrow, "image_url");
            int resolution2 = m_2.f(columnIndexOrThrow, "duration");
            int mediaStoreId2 = m_2.f(columnIndexOrThrow, "resolution");
            int requestHeaders2 = m_2.f(columnIndexOrThrow, "media_store_id");
            int all = m_2.f(columnIndexOrThrow, "request_headers");
            // The list is presized to the row count, so it never grows while filling.
            ArrayList arrayList = new ArrayList(columnIndexOrThrow.getCount());
            while (columnIndexOrThrow.moveToNext()) {
                // Constructor arguments follow the table's column order, from file_id to
                // request_headers. A change to that order must be mirrored here, or every later
                // value lands in the wrong field.
                FileEntity fileEntity = new FileEntity(columnIndexOrThrow.getLong(mimeType), columnIndexOrThrow.isNull(cursor) ? null : columnIndexOrThrow.getString(cursor), columnIndexOrThrow.isNull(insertDate) ? null : columnIndexOrThrow.getString(insertDate), columnIndexOrThrow.isNull(isPrivate) ? null : columnIndexOrThrow.getString(isPrivate), columnIndexOrThrow.isNull(pageUrl) ? null : columnIndexOrThrow.getString(pageUrl), columnIndexOrThrow.getLong(pageSourceCode), columnIndexOrThrow.getLong(downloadUrl), columnIndexOrThrow.getInt(imageUrl), columnIndexOrThrow.isNull(duration) ? null : columnIndexOrThrow.getString(duration), columnIndexOrThrow.getInt(resolution), this.converter.parseDate(columnIndexOrThrow.isNull(mediaStoreId) ? null : columnIndexOrThrow.getString(mediaStoreId)), columnIndexOrThrow.getInt(requestHeaders), columnIndexOrThrow.isNull(pageSourceCode2) ? null : columnIndexOrThrow.getString(pageSourceCode2), columnIndexOrThrow.isNull(downloadUrl2) ? null : columnIndexOrThrow.getString(downloadUrl2), columnIndexOrThrow.isNull(imageUrl2) ? null : columnIndexOrThrow.getString(imageUrl2), columnIndexOrThrow.isNull(duration2) ? null : columnIndexOrThrow.getString(duration2), columnIndexOrThrow.getInt(resolution2), columnIndexOrThrow.isNull(mediaStoreId2) ? null : columnIndexOrThrow.getString(mediaStoreId2), columnIndexOrThrow.getLong(requestHeaders2), columnIndexOrThrow.isNull(all) ? null : columnIndexOrThrow.getString(all));
                arrayList.add(fileEntity);
            }
            // No matching rows gives an empty list, never null.
            return arrayList;
        } finally {
            // The cursor and the query are both released even when reading a row throws.
            columnIndexOrThrow.close();
            Mime.t();
        }
    }

    @Override
    public List<FileEntity> getFilesByTypes(int... types) {
        StringBuilder sb = new StringBuilder();
        // The types are matched against download_status, not file_type.
        sb.append("select * from app_file where download_status IN (");
        int size = types.length;
        c.a(sb, size);
        sb.append(") order by file_id desc");
        // The query takes exactly one argument per element of types.
        l_2 Mime = l_2.l(sb.toString(), size + 0);
        int length = types.length;
        int i = 0;
        // Bind positions start at 1 while the array starts at 0. For types {2, 5}, position 1 gets
        // 2 and position 2 gets 5.
        int argIndex = 1;
        while (i < length) {
            Mime.I(argIndex, (long) types[i]);
            i++;
            argIndex++;
        }
        this.database.b();
        Cursor columnIndexOrThrow = e.w.p.b_2.c(this.database, Mime, false, null);
        try {
            int cursor = m_2.f(columnIndexOrThrow, "file_id");
            int pageUrl = m_2.f(columnIndexOrThrow, "file_guid");
            int imageUrl = m_2.f(columnIndexOrThrow, "file_title");
            int resolution = m_2.f(columnIndexOrThrow, "file_description");
            int mimeType = m_2.f(columnIndexOrThrow, "file_path");
            int downloadStatus = m_2.f(columnIndexOrThrow, "file_size");
            int requestHeaders = m_2.f(columnIndexOrThrow, "downloaded_size");
            int insertDate = m_2.f(columnIndexOrThrow, "file_type");
            int isPrivate = m_2.f(columnIndexOrThrow, "mime_type");
            int pageSourceCode = m_2.f(columnIndexOrThrow, "download_status");
            int duration = m_2.f(columnIndexOrThrow, "insert_date");
            int downloadUrl = m_2.f(columnIndexOrThrow, "is_private");
            int pageUrl2 = m_2.f(columnIndexOrThrow, "page_url");
            int downloadUrl2 = m_2.f(columnIndexOrThrow, "page_source_code");
            int imageUrl2 = m_2.f(columnIndexOrThrow, "download_url");
            int resolution2 = m_2.f(columnIndexOrThrow, "image_url");
            int duration2 = m_2.f(columnIndexOrThrow, "duration");
            int resolution3 = m_2.f(columnIndexOrThrow, "resolution");
            int mediaStoreId = m_2.f(columnIndexOrThrow, "media_store_id");
            int requestHeaders2 = m_2.f(columnIndexOrThrow, "request_headers");
            ArrayList arrayList = new ArrayList(columnIndexOrThrow.getCount());
            while (columnIndexOrThrow.moveToNext()) {
                // This uses the same column-to-argument order as getFiles, under different local
                // names.
                FileEntity fileEntity = new FileEntity(columnIndexOrThrow.getLong(cursor), columnIndexOrThrow.isNull(pageUrl) ? null : columnIndexOrThrow.getString(pageUrl), columnIndexOrThrow.isNull(imageUrl) ? null : columnIndexOrThrow.getString(imageUrl), columnIndexOrThrow.isNull(resolution) ? null : columnIndexOrThrow.getString(resolution), columnIndexOrThrow.isNull(mimeType) ? null : columnIndexOrThrow.getString(mimeType), columnIndexOrThrow.getLong(downloadStatus), columnIndexOrThrow.getLong(requestHeaders), columnIndexOrThrow.getInt(insertDate), columnIndexOrThrow.isNull(isPrivate) ? null : columnIndexOrThrow.getString(isPrivate), columnIndexOrThrow.getInt(pageSourceCode), this.converter.parseDate(columnIndexOrThrow.isNull(duration) ? null : columnIndexOrThrow.getString(duration)), columnIndexOrThrow.getInt(downloadUrl), columnIndexOrThrow.isNull(pageUrl2) ? null : columnIndexOrThrow.getString(pageUrl2), columnIndexOrThrow.isNull(downloadUrl2) ? null : columnIndexOrThrow.getString(downloadUrl2), columnIndexOrThrow.isNull(imageUrl2) ? null : columnIndexOrThrow.getString(imageUrl2), columnIndexOrThrow.isNull(resolution2) ? null : columnIndexOrThrow.getString(resolution2), columnIndexOrThrow.getInt(duration2), columnIndexOrThrow.isNull(resolution3) ? null : columnIndexOrThrow.getString(resolution3), columnIndexOrThrow.getLong(mediaStoreId), columnIndexOrThrow.isNull(requestHeaders2) ? null : columnIndexOrThrow.getString(requestHeaders2));
                arrayList.add(fileEntity);
            }
            return arrayList;
        } finally {
            columnIndexOrThrow.close();
            Mime.t();
        }
    }

    @Override
    public void updateAll(Object[] fileArr) {
        // fileArr must really be a FileEntity[]. A plain Object[] holding entities makes this cast
        // throw.
        FileEntity[] files = (FileEntity[]) fileArr;
        this.database.b();
        this.database.c();
        try {
            // The whole array goes through one adapter call. If it throws, the next call is
            // skipped and only the finally call runs.
            this.updateAdapter.f(files);
            this.database.n();
        } finally {
            this.database.f();
        }
    }

    @Override
    public void deleteAll(Object[] fileArr) {
        // fileArr must really be a FileEntity[], as in updateAll.
        FileEntity[] files = (FileEntity[]) fileArr;
        this.database.b();
        this.database.c();
        try {
            this.deleteAdapter.f(files);
            this.database.n();
        } finally {
            this.database.f();
        }
    }

    @Override
    public FileEntity getFileByGuid(String fileGuid) {
        // Despite the parameter name, the value is compared with file_path, not file_guid.
        l_2 Mime = l_2.l("select * from app_file where file_path=?", 1);
        if (fileGuid == null) {
            Mime.e0(1);
        } else {
            Mime.m(1, fileGuid);
        }
        this.database.b();
        FileEntity fileEntity = null;
        Cursor columnIndexOrThrow = e.w.p.b_2.c(this.database, Mime, false, null);
        try {
            int mimeType = m_2.f(columnIndexOrThrow, "file_id");
            int cursor = m_2.f(columnIndexOrThrow, "file_guid");
            int resolution = m_2.f(columnIndexOrThrow, "file_title");
            int isPrivate = m_2.f(columnIndexOrThrow, "file_description");
            int downloadUrl = m_2.f(columnIndexOrThrow, "file_path");
            int pageSourceCode = m_2.f(columnIndexOrThrow, "file_size");
            int requestHeaders = m_2.f(columnIndexOrThrow, "downloaded_size");
            int pageUrl = m_2.f(columnIndexOrThrow, "file_type");
            int pageSourceCode2 = m_2.f(columnIndexOrThrow, "mime_type");
            int insertDate = m_2.f(columnIndexOrThrow, "download_status");
            int downloadStatus = m_2.f(columnIndexOrThrow, "insert_date");
            int imageUrl = m_2.f(columnIndexOrThrow, "is_private");
            int downloadUrl2 = m_2.f(columnIndexOrThrow, "page_url");
            int pageUrl2 = m_2.f(columnIndexOrThrow, "page_source_code");
            int imageUrl2 = m_2.f(columnIndexOrThrow, "download_url");
            int resolution2 = m_2.f(columnIndexOrThrow, "image_url");
            int duration = m_2.f(columnIndexOrThrow, "duration");
            int mediaStoreId = m_2.f(columnIndexOrThrow, "resolution");
            int requestHeaders2 = m_2.f(columnIndexOrThrow, "media_store_id");
            int all = m_2.f(columnIndexOrThrow, "request_headers");
            // Only the first matching row is read. Further matches are ignored, and no match
            // returns null.
            if (columnIndexOrThrow.moveToFirst()) {
                fileEntity = new FileEntity(columnIndexOrThrow.getLong(mimeType), columnIndexOrThrow.isNull(cursor) ? null : columnIndexOrThrow.getString(cursor), columnIndexOrThrow.isNull(resolution) ? null : columnIndexOrThrow.getString(resolution), columnIndexOrThrow.isNull(isPrivate) ? null : columnIndexOrThrow.getString(isPrivate), columnIndexOrThrow.isNull(downloadUrl) ? null : columnIndexOrThrow.getString(downloadUrl), columnIndexOrThrow.getLong(pageSourceCode), columnIndexOrThrow.getLong(requestHeaders), columnIndexOrThrow.getInt(pageUrl), columnIndexOrThrow.isNull(pageSourceCode2) ? null : columnIndexOrThrow.getString(pageSourceCode2), columnIndexOrThrow.getInt(insertDate), this.converter.parseDate(columnIndexOrThrow.isNull(downloadStatus) ? null : columnIndexOrThrow.getString(downloadStatus)), columnIndexOrThrow.getInt(imageUrl), columnIndexOrThrow.isNull(downloadUrl2) ? null : columnIndexOrThrow.getString(downloadUrl2), columnIndexOrThrow.isNull(pageUrl2) ? null : columnIndexOrThrow.getString(pageUrl2), columnIndexOrThrow.isNull(imageUrl2) ? null : columnIndexOrThrow.getString(imageUrl2), columnIndexOrThrow.isNull(resolution2) ? null : columnIndexOrThrow.getString(resolution2), columnIndexOrThrow.getInt(duration), columnIndexOrThrow.isNull(mediaStoreId) ? null : columnIndexOrThrow.getString(mediaStoreId), columnIndexOrThrow.getLong(requestHeaders2), columnIndexOrThrow.isNull(all) ? null : columnIndexOrThrow.getString(all));
            }
            return fileEntity;
        } finally {
            columnIndexOrThrow.close();
            Mime.t();
        }
    }
}
