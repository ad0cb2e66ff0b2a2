/*
 * Room database with the single Stat entity at schema version 1, exposing its DAO.
 */
package com.xm.ark.statistics.cache.repository;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {Stat.class}, version = 1, exportSchema = false)
public abstract class StatDatabase extends RoomDatabase {

    public abstract StatDao statDao();
}
