package com.cyratia.app.carwash.fcm.analytics;

/**
 * Analytics reporting for a screen. AddressAddFragment makes one; no event is sent through it
 * yet, so it holds nothing.
 */
public class AnalyticsReport {

    public AnalyticsReport() {
    }
}
