/*
 * Stand-in for Google Analytics v4's Tracker (not served): written from this app's calls, not
 * Google's code. send() keeps the hits in memory and sends nothing.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final String trackingId;
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }

    public void send(Map<String, String> params) {
        hits.add(params);
    }

    public List<Map<String, String>> getHits() {
        return hits;
    }
}
