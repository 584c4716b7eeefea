/*
 * Runs a one-off background thread that reports analytics events for tool shortcuts once per
 * calendar day, judged by a stored time. The thread compares today with the time saved in shared
 * preferences and writes the new time before reporting. It then checks each of nine tool names
 * with ShortcutProvider and sends one event per shortcut that exists. Each call to start creates a
 * new thread.
 */
package com.meizu.flyme.toolbox.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;
import com.meizu.flyme.toolbox.util.shortcut.ShortcutProvider;

/**
 * Reports the added shortcuts once per day.
 */
@SuppressLint("ApplySharedPref")
public class UsageShortcutInitializer {
	
	public static void start(Context context) {
        new UsageShortcutThread(context).start();
    }

	private static class UsageShortcutThread extends Thread {
        private Context appContext;

        public UsageShortcutThread(Context context) {
            super("Usage-shortcut-thread");
            // Keeps the application context, so the thread holds no reference to the caller's
            // activity or service.
            appContext = context.getApplicationContext();
            appContext.getResources();
        }

        @Override
        public void run() {
        	 SharedPreferences preferences = appContext.getSharedPreferences("toolbox_shared_prefs", Context.MODE_PRIVATE);
             Time timeOld = new Time();
             // The stored value is a millisecond time; the default 0 maps to the epoch, so a first
             // run reports.
             timeOld.set(preferences.getLong("KEY_ONE_DAY_FIRST_START_TIME", 0L));
             Time time = new Time();
             time.setToNow();
             // normalize(true) returns the current time in milliseconds, which is what gets
             // stored.
             long normalizedTime = time.normalize(true);
             int yearDayOld = timeOld.yearDay;
             int yearOld = timeOld.year;
             int yearDay = time.yearDay;
             int year = time.year;
             // A later year or later day of the year triggers reporting: stored day 40 and today
             // 41 of the same year reports, the same day does not, and day 3 after day 360 of the
             // previous year reports through the year check.
             if(year > yearOld || yearDay > yearDayOld){
             	SharedPreferences.Editor editor = preferences.edit();
                 editor.putLong("KEY_ONE_DAY_FIRST_START_TIME", normalizedTime);
                 // commit writes synchronously, which suits this background thread and stores the
                 // day before any event is sent.
                 editor.commit();
             	ShortcutProvider shortcutProvider = new ShortcutProvider(appContext);
                 // Event names do not always match the shortcut key: "random" reports
                 // randomevent_shortcut and "decibel" reports DBmeter_shortcut.
                 if(shortcutProvider.hasShortcut(shortcutProvider.createShortcutItem("magnifier"))) {
                 	AnalyticsTracker.getInstance(appContext).onEvent("magnifier_shortcut", "page_main", "1");
                 }
                 if(shortcutProvider.hasShortcut(shortcutProvider.createShortcutItem("torch"))) {
                 	AnalyticsTracker.getInstance(appContext).onEvent("torch_shortcut", "page_main", "1");
                 }
                 if(shortcutProvider.hasShortcut(shortcutProvider.createShortcutItem("compass"))) {
                 	AnalyticsTracker.getInstance(appContext).onEvent("compass_shortcut", "page_main", "1");
                 }
                 if(shortcutProvider.hasShortcut(shortcutProvider.createShortcutItem("level"))) {
                 	AnalyticsTracker.getInstance(appContext).onEvent("level_shortcut", "page_main", "1");
                 }
                 if(shortcutProvider.hasShortcut(shortcutProvider.createShortcutItem("mirror"))) {
                 	AnalyticsTracker.getInstance(appContext).onEvent("mirror_shortcut", "page_main", "1");
                 }
                 if(shortcutProvider.hasShortcut(shortcutProvider.createShortcutItem("ruler"))) {
                 	AnalyticsTracker.getInstance(appContext).onEvent("ruler_shortcut", "page_main", "1");
                 }
                 if(shortcutProvider.hasShortcut(shortcutProvider.createShortcutItem("random"))) {
                 	AnalyticsTracker.getInstance(appContext).onEvent("randomevent_shortcut", "page_main", "1");
                 }
                 if(shortcutProvider.hasShortcut(shortcutProvider.createShortcutItem("decibel"))) {
                 	AnalyticsTracker.getInstance(appContext).onEvent("DBmeter_shortcut", "page_main", "1");
                 }
                 if(shortcutProvider.hasShortcut(shortcutProvider.createShortcutItem("heart"))) {
                 	AnalyticsTracker.getInstance(appContext).onEvent("heart_shortcut", "page_main", "1");
                 }
             }
        }

       
    }
	 
}
