package com.xm.ark.sensorsdata;

/**
 * The kinds of analytics calls, each holding its wire name and two flags. Only TRACK is a track
 * event, and the two profile variants are profile updates.
 */
enum EventType {
    TRACK("track", true, false),
    PROFILE_SET("profile_set", false, true),
    PROFILE_SET_ONCE("profile_set_once", false, true);
    private String eventType;
    private boolean track;
    private boolean profile;

    EventType(String eventType, boolean track, boolean profile) {
        this.eventType = eventType;
        this.track = track;
        this.profile = profile;
    }

    public String getEventType() {
        return eventType;
    }

    public boolean isProfile() {
        return this.profile;
    }

    public boolean isTrack() {
        return this.track;
    }
}
