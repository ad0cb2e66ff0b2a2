/*
 * Room data access for the stat table, driving a two-flag upload cycle. Pending rows have
 * is_upload = 0; rows being sent are set to is_upload = 1; rows marked done get uploaded = 1 and
 * can then be deleted. Rows are matched by session_id, and queryPending hands out at most 200
 * pending rows per call.
 */
package com.xm.ark.statistics.cache.repository;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface StatDao {

    /**
     * REPLACE plus the unique session_id index means a second event with an existing session id
     * deletes the earlier row and inserts the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Stat event);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<Stat> events);

    @Query("UPDATE table_stat_event SET is_upload = 1 WHERE session_id IN (:stats)")
    void markUploading(List<String> stats);

    @Query("UPDATE table_stat_event SET uploaded = 1 WHERE session_id IN (:stats)")
    void markUploaded(List<String> stats);

    /**
     * Marks the given rows uploaded by their session ids.
     */
    default void markUploadSuccess(List<Stat> stats) {
        // Collects ids so one UPDATE marks the whole batch. Rows with a null sessionId are never
        // matched by the IN clause, and a null list throws NullPointerException in the loop.
        List<String> ids = new java.util.ArrayList<>();
        for (Stat stat : stats) {
            ids.add(stat.sessionId);
        }
        markUploaded(ids);
    }

    /**
     * Returns rows that were marked uploading but never marked uploaded to the pending state, so
     * queryPending and countPending see them again.
     */
    @Query("UPDATE table_stat_event SET is_upload = 0 WHERE is_upload = 1 AND uploaded = 0")
    void resetUploadingStatus();

    @Query("DELETE FROM table_stat_event WHERE uploaded = 1")
    void deleteUploaded();

    @Query("SELECT count(*) From  table_stat_event WHERE is_upload = 0")
    int countPending();

    /**
     * There is no ORDER BY, so SQLite decides which 200 pending rows come back. Reaching the rest
     * needs another call after these are marked uploading.
     */
    @Query("SELECT * FROM table_stat_event WHERE is_upload = 0 LIMIT 200")
    List<Stat> queryPending();
}
