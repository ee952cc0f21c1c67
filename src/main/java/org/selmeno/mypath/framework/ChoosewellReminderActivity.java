/*
 * Base activity that gives subclasses a ReminderClient, cancels reminder alarms through it and
 * formats dates in the short locale style.
 */
package org.selmeno.mypath.framework;

import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.selmeno.mypath.service.ReminderClient;

public abstract class ChoosewellReminderActivity extends ChoosewellFragmentActivity {

    /**
     * Subclasses must assign this before deleteReminderNotification runs, or that call throws.
     */
    protected ReminderClient mReminderClient;

    public ReminderClient getReminderClient() {
        return mReminderClient;
    }

    public void deleteReminderNotification(String name, String activityId) {
        mReminderClient.removeAlarmForNotification(name, activityId);
        Log.w("ChoosewellActivity", "removed notification");
    }

    /**
     * Built once at class load and shared by every instance.
     */
    private static DateFormat sShortDateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);

    public String getShortDate(Date date) {
    	return (date == null) ? null : sShortDateFormat.format(date);
    }
}
