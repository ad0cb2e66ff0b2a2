/*
 * Concrete Room database for StatDatabase. It builds the SQLite open helper whose callbacks
 * create, drop, open and validate table_stat_event, and hands out one lazily created StatDao_Impl.
 * On open, the connection is stored in mDatabase and invalidation tracking starts before user
 * callbacks run. The schema written in createAllTables and the one checked in onValidateSchema
 * must describe the same columns and index, or opening an existing file yields an invalid
 * validation result.
 */
package com.xm.ark.statistics.cache.repository;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StatDatabase_Impl extends StatDatabase {
    /**
     * Volatile so the double-checked locking in statDao publishes a fully built DAO to other
     * threads.
     */
    private volatile StatDao _iStatDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate version 1 matches @Database(version = 1). The first string after the delegate
        // is the identity hash written into room_master_table by createAllTables.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Columns mirror Stat: id autoincrements, stat_time, is_upload and uploaded are
                // NOT NULL integers, and the text columns allow null.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `table_stat_event` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `session_id` TEXT, `stat_event_name` TEXT, `stat_content` TEXT, `stat_time` INTEGER NOT NULL, `is_upload` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL)");
                // This unique index is what makes the DAO's REPLACE inserts overwrite rows that
                // share a session id.
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_table_stat_event_session_id` ON `table_stat_event` (`session_id`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5049dbfcfab147f3a6aa6416e0787d70')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Drops the data table and notifies each registered callback of the destructive
                // migration.
                _db.execSQL("DROP TABLE IF EXISTS `table_stat_event`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The connection is stored and the invalidation tracker initialized before the
                // user onOpen callbacks, so the tracker is ready when they run.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes FTS sync triggers before migrating.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Builds the expected table description: id is the only primary-key column
                // (position 1), and the not-null flags match createAllTables.
                final HashMap<String, TableInfo.Column> _columnsTableStatEvent = new HashMap<String, TableInfo.Column>(7);
                _columnsTableStatEvent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTableStatEvent.put("session_id", new TableInfo.Column("session_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTableStatEvent.put("stat_event_name", new TableInfo.Column("stat_event_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTableStatEvent.put("stat_content", new TableInfo.Column("stat_content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTableStatEvent.put("stat_time", new TableInfo.Column("stat_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTableStatEvent.put("is_upload", new TableInfo.Column("is_upload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTableStatEvent.put("uploaded", new TableInfo.Column("uploaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTableStatEvent = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTableStatEvent = new HashSet<TableInfo.Index>(1);
                _indicesTableStatEvent.add(new TableInfo.Index("index_table_stat_event_session_id", true, Arrays.asList("session_id")));
                final TableInfo _infoTableStatEvent = new TableInfo("table_stat_event", _columnsTableStatEvent, _foreignKeysTableStatEvent, _indicesTableStatEvent);
                // Reads the table as it exists in the file. Any difference in columns, types,
                // nullability, foreign keys or the unique index gives an invalid result whose
                // message shows both expected and found.
                final TableInfo _existingTableStatEvent = TableInfo.read(_db, "table_stat_event");
                if (!_infoTableStatEvent.equals(_existingTableStatEvent)) {
                    return new RoomOpenHelper.ValidationResult(false, "table_stat_event(com.xm.ark.statistics.cache.repository.Stat).\n"
                            + " Expected:\n" + _infoTableStatEvent + "\n"
                            + " Found:\n" + _existingTableStatEvent);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "5049dbfcfab147f3a6aa6416e0787d70", "89388188e32ca13c93a5acda562db4a3");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The open-helper implementation comes from the configuration's factory and uses the
        // configured file name.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Only table_stat_event is tracked, with no shadow tables or views to map.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "table_stat_event");
    }

    @Override
    public void clearAllTables() {
        // Rejects calls on the main thread unless the configuration allows main-thread queries,
        // since the delete and VACUUM below block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The delete runs in a transaction. The finally block ends it even if the delete
            // throws, then checkpoints the write-ahead log and runs VACUUM to shrink the file.
            // VACUUM is skipped while an outer transaction is still open, because SQLite refuses
            // VACUUM inside one.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `table_stat_event`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // No automatic migrations exist at version 1.
        return Arrays.asList();
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Room uses this map to check that the type converters the DAO needs were registered.
        _typeConvertersMap.put(StatDao.class, StatDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public StatDao statDao() {
        // The unsynchronized read covers the common case. The second check under the lock ensures
        // only one StatDao_Impl is created per database.
        if (_iStatDao != null) {
            return _iStatDao;
        } else {
            synchronized(this) {
                if(_iStatDao == null) {
                    _iStatDao = new StatDao_Impl(this);
                }
                return _iStatDao;
            }
        }
    }
}
