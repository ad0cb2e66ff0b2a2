package com.xm.ark.statistics.cache.repository;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Hand-written counterpart of what Room's annotation processor makes for StatDao.
 */
public final class StatDao_Impl implements StatDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<Stat> __insertionAdapterOfStat;

    private final SharedSQLiteStatement __preparedStmtOfResetUploadingStatus;

    private final SharedSQLiteStatement __preparedStmtOfDeleteUploaded;

    public StatDao_Impl(@NonNull final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfStat = new EntityInsertionAdapter<Stat>(__db) {
            @Override
            @NonNull
            protected String createQuery() {
                // nullif turns id 0 into NULL so SQLite assigns the id. OR REPLACE deletes an
                // existing row with the same id or session_id instead of failing.
                return "INSERT OR REPLACE INTO `table_stat_event` (`id`,`session_id`,`stat_event_name`,`stat_content`,`stat_time`,`is_upload`,`uploaded`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            protected void bind(@NonNull final SupportSQLiteStatement statement, final Stat entity) {
                statement.bindLong(1, entity.id);
                // Strings need the explicit null branch because SupportSQLiteStatement.bindString
                // does not take null.
                if (entity.sessionId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.sessionId);
                }
                if (entity.statEventName == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.statEventName);
                }
                if (entity.statContent == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.statContent);
                }
                statement.bindLong(5, entity.statTime);
                statement.bindLong(6, entity.isUpload);
                statement.bindLong(7, entity.uploaded);
            }
        };
        this.__preparedStmtOfResetUploadingStatus = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                // Sends claimed rows that are not yet confirmed back to pending, so queryPending
                // returns them again. Confirmed rows are left for deleteUploaded.
                return "UPDATE table_stat_event SET is_upload = 0 WHERE is_upload = 1 AND uploaded = 0";
            }
        };
        this.__preparedStmtOfDeleteUploaded = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                // Deletes only server-confirmed rows; rows that are claimed but not yet confirmed
                // remain.
                return "DELETE FROM table_stat_event WHERE uploaded = 1";
            }
        };
    }

    @Override
    public void insert(final Stat event) {
        // Throws if called inside a suspending transaction. Without setTransactionSuccessful,
        // endTransaction rolls back, so a failure in insertAll discards the whole list.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfStat.insert(event);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertAll(final List<Stat> events) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfStat.insert(events);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void resetUploadingStatus() {
        __db.assertNotSuspendingTransaction();
        // The shared statement is released in the outer finally even when the transaction throws,
        // so it can be acquired again.
        final SupportSQLiteStatement _stmt = __preparedStmtOfResetUploadingStatus.acquire();
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfResetUploadingStatus.release(_stmt);
        }
    }

    @Override
    public void deleteUploaded() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUploaded.acquire();
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteUploaded.release(_stmt);
        }
    }

    @Override
    public void markUploading(final List<String> stats) {
        // Setting is_upload to 1 claims these rows and keeps them out of queryPending and
        // countPending.
        updateBySessionIds("UPDATE table_stat_event SET is_upload = 1 WHERE session_id IN (", stats);
    }

    @Override
    public void markUploaded(final List<String> stats) {
        // Marks the rows for deleteUploaded; is_upload is not touched here.
        updateBySessionIds("UPDATE table_stat_event SET uploaded = 1 WHERE session_id IN (", stats);
    }

    /**
     * Expands the IN list with one placeholder per id and binds every id as a parameter.
     */
    private void updateBySessionIds(final String prefix, final List<String> stats) {
        __db.assertNotSuspendingTransaction();
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append(prefix);
        // A null list becomes a single NULL parameter. session_id IN (NULL) matches no row, and
        // neither does a null item, so those update nothing.
        final int _inputSize = stats == null ? 1 : stats.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Compiled on every call because the number of placeholders follows the list size.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        // SQLite parameters are 1-based.
        int _argIndex = 1;
        if (stats == null) {
            _stmt.bindNull(_argIndex);
        } else {
            for (String _item : stats) {
                if (_item == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindString(_argIndex, _item);
                }
                _argIndex++;
            }
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int countPending() {
        // Counts only unclaimed rows; claimed and uploaded rows are not pending.
        final String _sql = "SELECT count(*) From  table_stat_event WHERE is_upload = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // count(*) always yields one row; the else branch only falls back to 0.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<Stat> queryPending() {
        // Returns at most 200 rows, in no defined order because there is no ORDER BY. Claiming
        // them with markUploading stops the next call from returning them again.
        final String _sql = "SELECT * FROM table_stat_event WHERE is_upload = 0 LIMIT 200";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are looked up by name, so the mapping does not depend on the column order of
            // SELECT *.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
            final int _cursorIndexOfStatEventName = CursorUtil.getColumnIndexOrThrow(_cursor, "stat_event_name");
            final int _cursorIndexOfStatContent = CursorUtil.getColumnIndexOrThrow(_cursor, "stat_content");
            final int _cursorIndexOfStatTime = CursorUtil.getColumnIndexOrThrow(_cursor, "stat_time");
            final int _cursorIndexOfIsUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "is_upload");
            final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
            final List<Stat> _result = new ArrayList<Stat>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Stat _item = new Stat();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                // NULL text columns stay null in the Stat.
                _item.sessionId = _cursor.isNull(_cursorIndexOfSessionId) ? null : _cursor.getString(_cursorIndexOfSessionId);
                _item.statEventName = _cursor.isNull(_cursorIndexOfStatEventName) ? null : _cursor.getString(_cursorIndexOfStatEventName);
                _item.statContent = _cursor.isNull(_cursorIndexOfStatContent) ? null : _cursor.getString(_cursorIndexOfStatContent);
                _item.statTime = _cursor.getLong(_cursorIndexOfStatTime);
                _item.isUpload = _cursor.getInt(_cursorIndexOfIsUpload);
                _item.uploaded = _cursor.getInt(_cursorIndexOfUploaded);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @NonNull
    public static List<Class<?>> getRequiredConverters() {
        // Stat uses no type converters, so the list is empty.
        return Collections.emptyList();
    }
}
