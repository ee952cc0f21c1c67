// Stand-in for the Google Analytics v2 SDK, which no registry serves: the members the app calls,
// handing each hit to the Tracker stand-in, which logs it.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {
    private static final EasyTracker sInstance = new EasyTracker();
    private static final Tracker sTracker = new Tracker();

    public static EasyTracker getInstance() {
        return sInstance;
    }

    public static Tracker getTracker() {
        return sTracker;
    }

    public void setContext(Context context) {
    }

    public void activityStart(Activity activity) {
        sTracker.sendView(activity.getClass().getSimpleName());
    }

    public void activityStop(Activity activity) {
    }
}
