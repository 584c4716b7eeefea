/*
 * Keeps an append-only, in-memory list of usage records and logs each record as it is added.
 * Events and page starts and stops all pass through record, which stamps the time, makes the
 * properties read-only and appends the record to a synchronized list. One tracker is shared per
 * application context, and getRecords reads back a snapshot. Nothing is ever removed, so the list
 * grows for the life of the process.
 */
package com.meizu.flyme.toolbox.util;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Usage statistics of the app. The stats server is outside the app, so every event and page
 * visit is recorded here, in memory and in the log, where it can be read back with getRecords.
 */
public class AnalyticsTracker {

    private static final String TAG = "AnalyticsTracker";

    public static final String TYPE_EVENT = "event";
    public static final String TYPE_PAGE_START = "page_start";
    public static final String TYPE_PAGE_STOP = "page_stop";

    private static AnalyticsTracker sInstance;

    private final Context mContext;
    /**
     * Synchronized for single adds. Iterating still needs the list's lock, which getRecords takes.
     */
    private final List<Record> mRecords = Collections.synchronizedList(new ArrayList<Record>());

    /**
     * One recorded event or page visit. For a page visit, name is the page name and page is null.
     */
    public static class Record {
        public final String type;
        public final String name;
        public final String page;
        public final Map<String, String> properties;
        public final boolean realtime;
        /**
         * Wall-clock milliseconds at the moment record builds the entry.
         */
        public final long time;

        Record(String type, String name, String page, Map<String, String> properties, boolean realtime) {
            this.type = type;
            this.name = name;
            this.page = page;
            this.properties = properties;
            this.realtime = realtime;
            this.time = System.currentTimeMillis();
        }

        @Override
        public String toString() {
            // An event "tap" on page "ruler" with value "3" prints as: event tap page=ruler
            // {value=3}.
            return type + " " + name + (page != null ? " page=" + page : "")
                    + (properties.isEmpty() ? "" : " " + properties) + (realtime ? " realtime" : "");
        }
    }

    private AnalyticsTracker(Context context) {
        mContext = context;
    }

    /**
     * The tracker belongs to the application, so an activity passed in is not kept.
     */
    public static synchronized AnalyticsTracker getInstance(Context context) {
        // Falls back to the given context when it has no application context.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A different application context replaces the tracker, and the old tracker's records can
        // no longer be reached through getInstance.
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new AnalyticsTracker(appContext);
        }
        return sInstance;
    }

    /**
     * Records an event on a page. The value, when given, is kept as the property "value".
     */
    public void onEvent(String eventName, String pageName, String value) {
        record(TYPE_EVENT, eventName, pageName, valueProperties(value), false);
    }

    public void trackEvent(String eventName, String pageName, Map<String, String> properties) {
        trackEvent(eventName, pageName, properties, false);
    }

    /**
     * @param realtime whether the event asks to be reported at once rather than batched
     */
    public void trackEvent(String eventName, String pageName, Map<String, String> properties, boolean realtime) {
        // Copied so that later changes to the caller's map do not alter the record. A null map
        // becomes an empty one.
        Map<String, String> copy = properties != null
                ? new HashMap<String, String>(properties) : new HashMap<String, String>();
        record(TYPE_EVENT, eventName, pageName, copy, realtime);
    }

    /**
     * A page without a name is not recorded.
     */
    public void onPageStart(String pageName) {
        if (pageName != null) {
            // Page visits carry no page and no properties, so their log line holds only the type
            // and the name.
            record(TYPE_PAGE_START, pageName, null, new HashMap<String, String>(), false);
        }
    }

    public void onPageStop(String pageName) {
        if (pageName != null) {
            record(TYPE_PAGE_STOP, pageName, null, new HashMap<String, String>(), false);
        }
    }

    /**
     * A copy of everything recorded so far, oldest first.
     */
    public List<Record> getRecords() {
        synchronized (mRecords) {
            // Copied under the list's lock, so an add from another thread cannot break the copy
            // part way.
            return new ArrayList<>(mRecords);
        }
    }

    private static Map<String, String> valueProperties(String value) {
        Map<String, String> properties = new HashMap<>();
        if (value != null) {
            properties.put("value", value);
        }
        return properties;
    }

    private void record(String type, String name, String page, Map<String, String> properties, boolean realtime) {
        // Made read-only so a record's properties cannot change after it has been logged.
        Record record = new Record(type, name, page, Collections.unmodifiableMap(properties), realtime);
        mRecords.add(record);
        Log.d(TAG, record.toString());
    }
}
