package com.xm.ark.statistics.cache.repository;

import androidx.room.Room;

import com.xm.ark.base.BaseApplicationProxy;

/**
 * Opens the stat cache database once per process, on first use, from the application context.
 */
public final class StatRepository {

    private static final String DB_NAME = "scenesdk_stat_cache.db";

    /**
     * Volatile so a thread that skips the lock never sees a half-built database.
     */
    private static volatile StatDatabase database;

    private StatRepository() {
    }

    public static StatDatabase getDatabase() {
        if (database == null) {
            synchronized (StatRepository.class) {
                if (database == null) {
                    // When the schema version changes and no migration exists, Room drops and
                    // recreates the tables, so cached stats are lost instead of the open failing.
                    database = Room.databaseBuilder(BaseApplicationProxy.getContext(), StatDatabase.class, DB_NAME)
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return database;
    }

    public static StatDao getStatDao() {
        return getDatabase().statDao();
    }
}
