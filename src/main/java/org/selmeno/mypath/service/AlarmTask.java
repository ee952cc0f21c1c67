package org.selmeno.mypath.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

import org.selmeno.mypath.framework.IChoosewellBase;

/**
 * Runnable that schedules one notification alarm per activity id; the alarm starts NotifyService
 * instead of an activity so the user is not interrupted.
 */
public class AlarmTask implements Runnable {
    // The date selected for the alarm
    private final Date mDate;

    // The context to start the service in
    private final Context mContext;

    // The alarm manager
    private final AlarmManager mAm;

    private final String mName;
    private final String mActivityId;

    public AlarmTask(Context context, String name, String activityId, Date date) {
        mContext = context;
        mAm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mName = name;
        mActivityId = activityId;
        mDate = date;
    }

    @Override
    public void run() {
        // Request to start our service when the alarm date is upon us
        // We don't start an activity as we just want to pop up a notification into the system bar to
        // not interrupt the user
        int requestCode = mActivityId.hashCode();
        Intent intent = new Intent(mContext, NotifyService.class);
        // These extra keys must match what NotifyService reads and what CancelAlarmTask rebuilds.
        intent.putExtra(IChoosewellBase.INTENT_NOTIFY, true);
        intent.putExtra(IChoosewellBase.TITLE_KEY, mName);
        intent.putExtra(IChoosewellBase.ACTIVITY_ID, mActivityId);

        // getService(Context context, int requestCode, Intent intent, int flags) will return the same
        // PendingIntent if you provide the same requestCode. Simply cancel the old PendingIntent before
        // setting the new alarm.
        PendingIntent pendingIntent = PendingIntent.getService(mContext, requestCode, intent, 0);
        mAm.cancel(pendingIntent);
        // RTC does not wake the device, so a due alarm fires once the device next wakes.
        mAm.set(AlarmManager.RTC, mDate.getTime(), pendingIntent);
    }
}
