/*
 * Stand-in for the analytics service's tracker (play-services-analytics is not served here): it
 * keeps the screen name and sends the hits nowhere.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    private String mScreenName;

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> params) {
    }
}
