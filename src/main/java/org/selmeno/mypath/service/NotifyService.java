package org.selmeno.mypath.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import org.selmeno.mypath.R;
import org.selmeno.mypath.StartupActivity;
import org.selmeno.mypath.framework.IChoosewellBase;

/**
 * Handles alarm intents from AlarmTask by posting one notification per activity id.
 */
public class NotifyService extends IntentService {
    // The notification manager
    private NotificationManager mNM;

    public NotifyService() {
        super("org.selmeno.choosewell.service.NotifyService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before onHandleIntent runs, since onCreate precedes intent delivery.
        mNM = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Now check if we should show notification
        if (intent.getBooleanExtra(IChoosewellBase.INTENT_NOTIFY, false)) {
            String name = intent.getStringExtra(IChoosewellBase.TITLE_KEY);
            String activityId = intent.getStringExtra(IChoosewellBase.ACTIVITY_ID);
            showNotification(name, activityId);
        }
    }

    private void showNotification(String name, String activityId) {
        // Build the notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        // Deeplink to view the item in the service run
        Intent viewItem = new Intent(getApplicationContext(), StartupActivity.class);
        // NEW_TASK is required when starting an activity from a service context; CLEAR_TOP with
        // SINGLE_TOP reuses a running StartupActivity instead of stacking another.
        viewItem.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        viewItem.putExtra(IChoosewellBase.ACTIVITY_ID, activityId);


        // A null activity id throws here, so no notification is posted for it.
        int notificationId = activityId.hashCode();
        // Use the activity id as the request code so each item gets its own pending intent

        PendingIntent notifyIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, viewItem,PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(notifyIntent);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(name);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setAutoCancel(true);
        Notification notification = builder.build();

        // Tag with the activity id so the same item replaces its earlier notification

        mNM.notify(activityId, 0, notification);

    }
}
