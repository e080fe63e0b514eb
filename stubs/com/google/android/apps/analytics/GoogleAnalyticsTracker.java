/*
 * Stand-in for the Google Analytics v1 tracker (a hosted analytics service, not served by any
 * registry). It sends nothing: it keeps the sessions, events and page views it is given, so that a
 * run or a test can read what the app reported.
 */
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker
{
    private static GoogleAnalyticsTracker instance;

    /** events as "category/action/label/value" */
    public final List<String> events = new ArrayList<String>();

    public final List<String> pageViews = new ArrayList<String>();

    public String accountId;

    public int dispatched;

    public static synchronized GoogleAnalyticsTracker getInstance()
    {
        if (instance == null)
            instance = new GoogleAnalyticsTracker();
        return instance;
    }

    public synchronized void startNewSession(String accountId, int dispatchPeriod, Context context)
    {
        this.accountId = accountId;
    }

    public synchronized void trackEvent(String category, String action, String label, int value)
    {
        events.add(category + "/" + action + "/" + label + "/" + value);
    }

    public synchronized void trackPageView(String page)
    {
        pageViews.add(page);
    }

    public synchronized boolean dispatch()
    {
        dispatched = events.size() + pageViews.size();
        return true;
    }

    public synchronized void stopSession()
    {
        accountId = null;
    }
}
