// Stand-in for the Google Analytics v2 tracker: each screen and event is written to the log
// (tag "Tracker") instead of being sent.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
    public void sendView(String appScreen) {
        Log.i("Tracker", "view: " + appScreen);
    }

    public void sendEvent(String category, String action, String label, Long value) {
        Log.i("Tracker", "event: " + category + "/" + action + "/" + label + (value == null ? "" : "/" + value));
    }
}
