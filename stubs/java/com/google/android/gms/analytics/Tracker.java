/*
 * Stand-in for the analytics service's tracker (play-services-analytics is not served here): it
 * sends the hits nowhere.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
