package com.obvoTro.utils;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * Holds the one analytics session of the process: the first caller starts it, later callers share
 * its tracker, and stop() ends it.
 */
public class AnalyticsHelper
{
    private static AnalyticsHelper instance;

    private final GoogleAnalyticsTracker tracker;

    private AnalyticsHelper(String accountId, int dispatchPeriod, Context context)
    {
        tracker = GoogleAnalyticsTracker.getInstance();
        tracker.startNewSession(accountId, dispatchPeriod, context);
    }

    public static synchronized AnalyticsHelper getInstance(String accountId, int dispatchPeriod, Context context)
    {
        if (instance == null)
            instance = new AnalyticsHelper(accountId, dispatchPeriod, context);
        return instance;
    }

    /**
     * @return the running session, or null when none was started or it was stopped
     */
    public static synchronized AnalyticsHelper getInstance()
    {
        return instance;
    }

    public GoogleAnalyticsTracker getTracker()
    {
        return tracker;
    }

    public void stop()
    {
        synchronized (AnalyticsHelper.class)
        {
            tracker.stopSession();
            instance = null;
        }
    }
}
