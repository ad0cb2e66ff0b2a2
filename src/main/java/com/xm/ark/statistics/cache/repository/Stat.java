package com.xm.ark.statistics.cache.repository;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * One cached stat event, a row of table_stat_event. is_upload marks a row claimed for upload,
 * uploaded a row the server confirmed.
 */
@Entity(tableName = "table_stat_event", indices = {@Index(value = {"session_id"}, unique = true)})
public class Stat {

    // 0 means not yet assigned; insertion binds it through nullif(?, 0), so SQLite then generates
    // the id.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public long id;

    // Unique index: inserting a second row with the same session_id replaces the first, because
    // insertion uses INSERT OR REPLACE.
    @ColumnInfo(name = "session_id")
    public String sessionId;

    @ColumnInfo(name = "stat_event_name")
    public String statEventName;

    @ColumnInfo(name = "stat_content")
    public String statContent;

    @ColumnInfo(name = "stat_time")
    public long statTime;

    // 0 means pending and 1 means claimed. Rows with 1 here and uploaded 0 go back to 0 through
    // resetUploadingStatus.
    @ColumnInfo(name = "is_upload")
    public int isUpload;

    @ColumnInfo(name = "uploaded")
    public int uploaded;

    @NonNull
    @Override
    public String toString() {
        return "Stat{" +
                "id=" + id +
                ", sessionId='" + sessionId + '\'' +
                ", statEventName='" + statEventName + '\'' +
                ", statTime=" + statTime +
                ", isUpload=" + isUpload +
                ", uploaded=" + uploaded +
                '}';
    }
}
