/*
 * Parcelable pair of module and activity ids. Every constructor except the Parcel one, and both
 * setters, replace a null or empty id with DEFAULT_ID. writeToParcel writes both ids in the order
 * the Parcel constructor reads them.
 */
package com.xm.ark.base.common.ad;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

public class SceneAdPath implements Parcelable {

    public static final String DEFAULT_ID = "00000";
    private String moduleId;
    private String activityId;

    public SceneAdPath() {
        moduleId = DEFAULT_ID;
        activityId = DEFAULT_ID;
    }

    public SceneAdPath(String moduleId) {
        this.moduleId = moduleId;
        activityId = DEFAULT_ID;
        normalize();
    }

    public SceneAdPath(String moduleId, String activityId) {
        this.moduleId = moduleId;
        this.activityId = activityId;
        normalize();
    }

    /**
     * Copies another path's ids; a null argument throws NullPointerException.
     */
    public SceneAdPath(SceneAdPath sceneAdPath) {
        this.moduleId = sceneAdPath.getModuleId();
        this.activityId = sceneAdPath.getActivityId();
        normalize();
    }

    /**
     * Example: new SceneAdPath("", null) ends with both ids equal to DEFAULT_ID, while non-empty
     * ids are kept as given.
     */
    private void normalize() {
        if (TextUtils.isEmpty(moduleId)) {
            moduleId = DEFAULT_ID;
        }

        if (TextUtils.isEmpty(activityId)) {
            activityId = DEFAULT_ID;
        }
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
        if (TextUtils.isEmpty(this.moduleId)) {
            this.moduleId = DEFAULT_ID;
        }
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
        if (TextUtils.isEmpty(this.activityId)) {
            this.activityId = DEFAULT_ID;
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "moduleId : " + moduleId + ", activityId : " + activityId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.moduleId);
        dest.writeString(this.activityId);
    }

    /**
     * Ids are taken as read, without normalize, so they are whatever the writer stored.
     */
    protected SceneAdPath(Parcel in) {
        this.moduleId = in.readString();
        this.activityId = in.readString();
    }

    /**
     * Required by Parcelable for rebuilding instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<SceneAdPath> CREATOR = new Parcelable.Creator<SceneAdPath>() {
        @Override
        public SceneAdPath createFromParcel(Parcel source) {
            return new SceneAdPath(source);
        }

        @Override
        public SceneAdPath[] newArray(int size) {
            return new SceneAdPath[size];
        }
    };
}
