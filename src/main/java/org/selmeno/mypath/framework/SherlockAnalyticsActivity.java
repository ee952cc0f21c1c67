package org.selmeno.mypath.framework;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import org.selmeno.mypath.StartupActivity;

/**
 * Activity base that starts and stops automatic analytics tracking with the activity's visible
 * lifetime, and sends screen views and events through one tracker.
 */
public class SherlockAnalyticsActivity extends SherlockFragmentActivity {
	
	@Override
	public void onStart() {
		super.onStart();
		// Tracking is skipped when StartupActivity is this runtime class or a subclass of it.
		if ( ! getClass().isAssignableFrom(StartupActivity.class)) {
 			EasyTracker.getInstance().activityStart(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Uses the same check as onStart, so start and stop calls always pair up.
		if ( ! getClass().isAssignableFrom(StartupActivity.class)) {
 			EasyTracker.getInstance().activityStop(this);
		}
	}

	public void trackFragment(String appScreen) {
		// A null screen name sends nothing.
		if (appScreen != null) {
			EasyTracker.getInstance().setContext(getApplicationContext());
			Tracker tracker = EasyTracker.getTracker();
			tracker.sendView(appScreen);
		}
	}

	public void trackEvent(String category, String action, String label) {
		trackEvent(category, action, label, null);
	}
	
	public void trackEvent(String category, String action, String label, Long value) {
		// The context is set before the tracker is fetched on each call, so this can be called
		// before onStart has run.
		EasyTracker.getInstance().setContext(getApplicationContext());
		Tracker tracker = EasyTracker.getTracker();
		tracker.sendEvent(category, action, label, value);
	}
}
