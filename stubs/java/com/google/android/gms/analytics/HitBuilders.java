/*
 * Stand-in for the analytics service's hit builders (play-services-analytics is not served here):
 * each builds the hit's fields as a map.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {
        private final Map<String, String> mFields = new HashMap<>();

        public ScreenViewBuilder() {
            mFields.put("&t", "screenview");
        }

        public Map<String, String> build() {
            return new HashMap<>(mFields);
        }
    }

    /**
     * This stub can set only the category and action; the library's EventBuilder also has setLabel
     * and setValue.
     */
    public static class EventBuilder {
        private final Map<String, String> mFields = new HashMap<>();

        public EventBuilder() {
            mFields.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            mFields.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mFields.put("&ea", action);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(mFields);
        }
    }
}
