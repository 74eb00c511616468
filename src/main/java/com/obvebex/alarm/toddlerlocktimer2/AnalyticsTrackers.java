/*
 * Keeps one process-wide holder of analytics trackers. initialize creates it and getInstance hands
 * it out, and each throws IllegalStateException if called out of order. A tracker is built lazily
 * per Target on the first get, always from the tracking id in resources, and is reused afterwards.
 * Every method is synchronized, so concurrent first calls create one instance and one tracker per
 * target.
 */
package com.obvebex.alarm.toddlerlocktimer2;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's analytics trackers, one per target. initialize must be called once, before
 * getInstance.
 */
public final class AnalyticsTrackers {

    public enum Target {
        APP
    }

    private static AnalyticsTrackers sInstance;

    private final Map<Target, Tracker> mTrackers = new HashMap<>();
    private final Context mContext;

    private AnalyticsTrackers(Context context) {
        // Keeps the application context, not the caller's, so an activity passed in is not held by
        // the singleton.
        mContext = context.getApplicationContext();
    }

    /**
     * A second call throws IllegalStateException.
     */
    public static synchronized void initialize(Context context) {
        if (sInstance != null) {
            throw new IllegalStateException("AnalyticsTrackers is already initialized");
        }
        sInstance = new AnalyticsTrackers(context);
    }

    public static synchronized AnalyticsTrackers getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Call AnalyticsTrackers.initialize first");
        }
        return sInstance;
    }

    public synchronized Tracker get(Target target) {
        if (!mTrackers.containsKey(target)) {
            mTrackers.put(target, GoogleAnalytics.getInstance(mContext)
                    .newTracker(mContext.getString(R.string.ga_tracking_id)));
        }
        return mTrackers.get(target);
    }
}
