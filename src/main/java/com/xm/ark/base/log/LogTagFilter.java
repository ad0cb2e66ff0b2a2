/*
 * Keeps one set of enabled log categories for the whole process and answers whether a log tag
 * belongs to any of them. The single instance is created lazily through a holder class and starts
 * from the defaults filled in by the static block. enableAllExcept resets to those defaults and
 * then removes the given categories. containsEnabledTag scans the set and accepts a tag that
 * contains any enabled value.
 */
package com.xm.ark.base.log;

import java.util.HashSet;
import java.util.Set;

public class LogTagFilter {

    private final Set<LogConfigE> enabledTags = new HashSet<>();

    private static final Set<LogConfigE> DEFAULT_TAGS = new HashSet<>();

    private LogTagFilter() {
        // DEFAULT_TAGS is already filled here, because the instance is only created through
        // getInstance, which runs after this class's static initialiser.
        enabledTags.addAll(DEFAULT_TAGS);
    }

    public static LogTagFilter getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * A null or empty array re-enables every default, and exceptions not in the set are ignored.
     */
    public void enableAllExcept(LogConfigE[] exceptions) {
        enabledTags.clear();
        enabledTags.addAll(DEFAULT_TAGS);
        if (exceptions != null) {
            for (LogConfigE exception : exceptions) {
                enabledTags.remove(exception);
            }
        }
    }

    public boolean containsEnabledTag(String tag) {
        if (tag == null) {
            return false;
        }
        for (LogConfigE enabledTag : enabledTags) {
            // This is a substring test, so xmscenesdk_AD_LOADER_INTERCEPT passes if either
            // AD_LOADER_INTERCEPT or AD_LOAD is enabled.
            if (tag.contains(enabledTag.getValue())) {
                return true;
            }
        }
        return false;
    }

    private static class InstanceHolder {
        private static final LogTagFilter instance = new LogTagFilter();
    }


    static {
        // All sixteen LogConfigE constants are added, so every category starts enabled.
        DEFAULT_TAGS.add(LogConfigE.USER_TAG);
        DEFAULT_TAGS.add(LogConfigE.AD_LOAD);
        DEFAULT_TAGS.add(LogConfigE.AUTO_AD_LOAD);
        DEFAULT_TAGS.add(LogConfigE.HIGH_ECPM);
        DEFAULT_TAGS.add(LogConfigE.AD_SOURCE);
        DEFAULT_TAGS.add(LogConfigE.AD_STATIST_LOG);
        DEFAULT_TAGS.add(LogConfigE.AD_STAT_UPLOAD_TAG);
        DEFAULT_TAGS.add(LogConfigE.RECORD_AD_SHOW_COUNT);
        DEFAULT_TAGS.add(LogConfigE.NET_REQUEST);
        DEFAULT_TAGS.add(LogConfigE.INNER_SENSORS_DATA);
        DEFAULT_TAGS.add(LogConfigE.WIND_CONTROL);
        DEFAULT_TAGS.add(LogConfigE.BEHAVIOR);
        DEFAULT_TAGS.add(LogConfigE.PUSH);
        DEFAULT_TAGS.add(LogConfigE.AD_LOADER_INTERCEPT);
        DEFAULT_TAGS.add(LogConfigE.AD_CACHE_NOTIFY);
        DEFAULT_TAGS.add(LogConfigE.AD_CACHE_POOL);
    }
}
