package org.selmeno.mypath.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.selmeno.mypath.framework.IChoosewellBase;

/**
 * Runnable that cancels an alarm set by AlarmTask for the same activity id.
 */
public class CancelAlarmTask implements Runnable {
    // The context to cancel the alarm in
    private final Context mContext;

    // The alarm manager
    private final AlarmManager mAm;

    private final String mName;
    private final String mActivityId;

    public CancelAlarmTask(Context context, String name, String activityId) {
        mContext = context;
        mAm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mName = name;
        mActivityId = activityId;
    }

    @Override
    public void run() {
        // Rebuild the same intent that was scheduled with the AlarmManager so it can be cancelled
        Intent intent = new Intent(mContext, NotifyService.class);
        intent.putExtra(IChoosewellBase.INTENT_NOTIFY, true);
        intent.putExtra(IChoosewellBase.TITLE_KEY, mName);
        intent.putExtra(IChoosewellBase.ACTIVITY_ID, mActivityId);

        // Request code must equal the one AlarmTask used, or cancel matches nothing; extras do not
        // take part in PendingIntent matching.
        int requestCode = mActivityId.hashCode();
        PendingIntent pendingIntent = PendingIntent.getService(mContext, requestCode, intent, 0);
        // Cancelling an id with no pending alarm has no effect.
        mAm.cancel(pendingIntent);
    }
}
