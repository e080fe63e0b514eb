package com.obvoTro.utils;

/**
 * Implemented by the screens and services that report usage events to the analytics tracker.
 */
public interface EventTracker
{
    void trackEvent(String category, String action, String label, int value);
}
