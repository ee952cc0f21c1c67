package org.selmeno.mypath.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import org.selmeno.mypath.framework.IServiceListener;
import org.selmeno.mypath.framework.values.Reminder;

/**
 * Binds to ReminderService and queues reminders until the connection exists; all calls are
 * expected on the main thread.
 */
public class ReminderClient {
    // Whether a binding to the service was requested
    private boolean mShouldBeBound;

    // Track if we are in an attached state
    private boolean mIsBound;

    // Reminders waiting for the service to connect
    private final List<Reminder> mReminders;

    // Context used to bind to the service
    private Context mContext;

    // The bound service, once connected
    private ReminderService mBoundService;

    private IServiceListener mListener;

    public void setListener(IServiceListener listener) {
        mListener = listener;
    }

    public ReminderClient(Context context) {
        mContext = context;
        mReminders = new ArrayList<Reminder>();
        mIsBound = false;
        mShouldBeBound = false;
    }

    /**
     * Called by the binding to start the service. There will be a call back service connected
     */
    public void doBindService() {
        // Records whether the bind request was accepted so doUnbindService can release it before
        // connection completes.
        mShouldBeBound = mContext.bindService(new Intent(mContext, ReminderService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Called when the service connects to the client
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // This is called when the connection with the service has been
            // established, giving us the service object we can use to
            // interact with the service.  Because we have bound to a explicit
            // service that we know is running in our own process, we can
            // cast its IBinder to a concrete class and directly access it.
            mBoundService = ((ReminderService.ServiceBinder)service).getService();
            mIsBound = true;

            // Set the alarms
            for(Reminder reminder : mReminders) {
                actuallySetAlarm(reminder);
            }
            // Cleared after the loop so a reminder is not scheduled twice on a later reconnect.
            mReminders.clear(); // Remove them from the stack

            if(mListener != null) {
                mListener.notifyFinished();
            }
        }
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            // Because it is running in our same process, we should never
            // see this happen.
            // Recover from the detachment
            mBoundService = null;
            mIsBound = false;
            // Clearing this means a later doUnbindService skips unbindService for this connection.
            mShouldBeBound = false;
        }
    };

    /**
     * Sets the alarm for a reminder right away, or queues it until the service is bound.
     * @param reminder The item to set the alarm for
     */
    public void setAlarmForNotification(Reminder reminder) {
        // Before connection the reminder is queued rather than dropped.
        if(mIsBound && mBoundService != null) {
            // Set the alarm!
            actuallySetAlarm(reminder);
        } else {
            addReminder(reminder);
        }
    }

    /**
     * Actual method that performs the setting of the alarm
     */
    private boolean actuallySetAlarm(Reminder reminder) {
        // Returns false when not bound; callers here ignore the result because queuing happens in
        // setAlarmForNotification.
        boolean set = false;
        if(mIsBound && mBoundService != null) {
            mBoundService.setAlarm(reminder.getActivityName(),
                    reminder.getActivityId(),
                    reminder.getRemindOn());
            set = true;
        }
        return set;
    }

    /**
     * Queue a reminder until the service is connected
     */
    private void addReminder(Reminder reminder) {
        mReminders.add(reminder);
    }

    public void removeAlarmForNotification(String activityName,  String activityId) {
        // Removals made while unbound are silently dropped, not queued.
        if(mIsBound && mBoundService != null) {
            mBoundService.removeAlarm(activityName, activityId);
        }
    }

    public void doUnbindService() {
        // Guards against unbindService throwing for a connection that was never bound.
        if (mIsBound || mShouldBeBound) {
            // Detach our existing connection.
            mContext.unbindService(mConnection);
            mIsBound = false;
            mShouldBeBound = false;
        }
    }
}
