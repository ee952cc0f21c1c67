/*
 * Bound service that schedules and cancels reminder alarms off the calling thread. A client such
 * as ReminderClient binds, gets this instance through ServiceBinder, and calls setAlarm or
 * removeAlarm; each call starts a new thread running an AlarmTask or CancelAlarmTask, with this
 * service as the context.
 */
package org.selmeno.mypath.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.Date;

public class ReminderService extends Service {

    // The binder that this service supports
    private final IBinder mBinder = new ServiceBinder();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if its process is killed after it
        // was started.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class ServiceBinder extends Binder {
        ReminderService getService() {
            return ReminderService.this;
        }
    }

    /**
     * Sets an alarm for a given item at a time
     */
    public void setAlarm(final String name, final String activityId, final Date date) {
        new Thread(new AlarmTask(this, name, activityId, date)).start();
    }

    /**
     * Cancels an item's alarm
     */
    public void removeAlarm(final String name, final String activityId) {
        new Thread(new CancelAlarmTask(this, name, activityId)).start();
    }
}
