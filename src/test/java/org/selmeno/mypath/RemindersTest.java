/*
 * Checks reminders end to end. The spinner on an activity screen stores a frequency and keeps one
 * alarm at the reminder base time plus that many days. The reminders tab labels each row by when
 * it is due. A fired alarm makes NotifyService post a notification that reopens the activity. A
 * boot broadcast, or the main screen's start, recreates the alarms of future reminders. remindOn
 * rewrites the user database directly to mimic days passing, and reminderTime gives each expected
 * trigger time.
 */
package org.selmeno.mypath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.selmeno.mypath.framework.ChoosewellUtils;
import org.selmeno.mypath.framework.IChoosewellBase;
import org.selmeno.mypath.service.NotifyService;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    private final AppHost host = new AppHost();
    private final ShadowAlarmManager alarms =
            shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));

    private void openWalk() {
        ChoosewellUtils.completeSignup(host.app);
        // completeSignup skips the signup screens, and the ACTIVITY_ID extra makes the main screen
        // open that activity.
        host.launch(new Intent(host.app, StartupActivity.class).putExtra(IChoosewellBase.ACTIVITY_ID, "act-walk"));
    }

    /**
     * Adds days to ChoosewellUtils.getReminderTime, so for 7 the result is that base one week on;
     * DAY_OF_YEAR rolls into the next year when needed.
     */
    private static long reminderTime(int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(ChoosewellUtils.getReminderTime());
        c.add(Calendar.DAY_OF_YEAR, days);
        return c.getTimeInMillis();
    }

    /** Moves a stored reminder, as the passing of time would. */
    private void remindOn(String activityId, int days) {
        // Flags 0 is OPEN_READWRITE, which the UPDATE below needs.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(host.app.getDatabasePath(IChoosewellBase.USER_DATABASE).getPath(), null, 0);
        // RemindOn holds epoch milliseconds, so a negative days value makes the reminder overdue.
        db.execSQL("UPDATE Reminders SET RemindOn = ? WHERE ActivityID = ?", new Object[] {reminderTime(days), activityId});
        db.close();
    }

    private void select(int position) {
        ((Spinner) host.view(R.id.reminderSpinner)).setSelection(position);
        host.idle();
    }

    private void waitForAlarmAt(long time) {
        // Requires exactly one alarm, so a changed frequency must replace the old alarm rather
        // than add a second.
        host.waitFor(() -> alarms.getScheduledAlarms().size() == 1
                && alarms.getScheduledAlarms().get(0).triggerAtTime == time);
    }

    @Test
    public void reminderSpinnerSetsMovesAndRemovesTheAlarm() {
        openWalk();
        // Positions map to 0, 1, 7, 30 and 365 days, as the last test checks, so 1 is daily.
        select(1);
        host.assertToast(R.string.reminderSet);
        assertEquals(1, host.userDb().getReminderFor("act-walk").getFrequency());
        waitForAlarmAt(reminderTime(1));

        select(2);
        assertEquals(7, host.userDb().getReminderFor("act-walk").getFrequency());
        waitForAlarmAt(reminderTime(7));

        // Logging the activity moves its reminder on from today.
        remindOn("act-walk", -3);
        host.tap(R.id.btnLogThis);
        // The reminder was three days overdue, yet its new date is today plus seven days.
        assertEquals(reminderTime(7), host.userDb().getReminderFor("act-walk").getRemindOn().getTime());

        // Position 0 means zero days, which deletes the reminder and cancels its alarm.
        select(0);
        host.assertToast(R.string.reminderRemoved);
        assertNull(host.userDb().getReminderFor("act-walk"));
        host.waitFor(() -> alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void remindersTabShowsWhenEachIsDueAndOpensItsActivity() {
        openWalk();
        host.back(1);
        host.tap(R.id.btnReminders);
        // 0x0 is View.VISIBLE, so with no reminders the empty view shows.
        assertEquals(0x0, host.view(R.id.remindersEmptyContainer).getVisibility());

        // The second argument acts like a spinner position: 2 gives the weekly row due in 7 days,
        // and 4 gives the yearly one.
        host.userDb().insertReminderFor("act-walk", 1);
        host.userDb().insertReminderFor("act-water", 2);
        host.userDb().insertReminderFor("act-sleep", 3);
        host.userDb().insertReminderFor("act-meditate", 4);
        // Sleep becomes due today and meditate two days overdue, giving the Due today and Overdue
        // labels.
        remindOn("act-sleep", 0);
        remindOn("act-meditate", -2);
        host.tap(R.id.btnActivities);
        host.tap(R.id.btnReminders);
        ListView list = host.view(android.R.id.list);
        // The adapter may arrive later, so the test waits for it and for all four rows.
        host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);

        List<String> labels = new ArrayList<>();
        for (int i = 0; i < 4; i++)
            labels.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.rowActivityReminder)).getText().toString());
        assertTrue(labels.containsAll(List.of("Due tomorrow - Daily", "Due in 7 days - Weekly", "Due today - Monthly",
                "Overdue - Yearly")));
        // A row that showed an overdue reminder, reused for one due today, loses its red dot.
        View row = list.getAdapter().getView(labels.indexOf("Overdue - Yearly"), null, list);
        // The overdue row is passed back as the view to reuse, so the adapter must reset its red
        // dot rather than keep it.
        list.getAdapter().getView(labels.indexOf("Due today - Monthly"), row, list);
        assertEquals(View.GONE, row.findViewById(R.id.redDot).getVisibility());

        // The weekly row belongs to act-water, whose label is checked below.
        list.performItemClick(null, labels.indexOf("Due in 7 days - Weekly"), 0);
        host.idle();
        assertEquals("Drink eight glasses of water", host.text(R.id.activityLabel));
    }

    @Test
    public void dueAlarmPostsANotificationThatOpensTheActivity() {
        openWalk();
        // Position 3 is monthly, so the alarm is due 30 days on.
        select(3);
        waitForAlarmAt(reminderTime(30));

        // The alarm is due: Android starts the service its intent names.
        Intent fired = shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent();
        // create then handleIntent runs the service on the alarm's saved intent, as the platform
        // would when the alarm goes off.
        NotifyService service = Robolectric.buildIntentService(NotifyService.class, fired).create().handleIntent().get();
        // More alarms may be queued behind this one, so the service does not stop itself.
        assertFalse(shadowOf(service).isStoppedBySelf());
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("My Path", shadowOf(n).getContentTitle());
        assertEquals("Take a 30-minute walk", shadowOf(n).getContentText());

        // The notification's content intent opens the main screen showing that activity.
        host.launch(shadowOf(n.contentIntent).getSavedIntent());
        assertTrue(host.current() instanceof MainPlusMenuDrawerActivity);
        assertEquals("Take a 30-minute walk", host.text(R.id.activityLabel));

        // Coming back to the main screen later does not open the activity again.
        host.back(1);
        host.controller().pause().resume();
        host.idle();
        assertNull(host.view(R.id.activityLabel));
    }

    @Test
    public void bootRecreatesTheAlarmsOfFutureReminders() {
        // Without a user database there is nothing to restore.
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(host.follow() instanceof BootActivity);
        assertTrue(host.current().isFinishing());

        openWalk();
        host.userDb().insertReminderFor("act-walk", 2);
        host.userDb().insertReminderFor("act-water", 1);
        // Water is moved to yesterday, so only the future walk reminder should get its alarm back.
        remindOn("act-water", -1);
        host.controller().pause().stop().destroy();
        // Destroying the screen and clearing the shadow's alarms mimics the alarms lost on a
        // reboot.
        ShadowAlarmManager.reset();

        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(host.follow() instanceof BootActivity);
        // Walk was stored at position 2, weekly, so its alarm is due seven days on.
        waitForAlarmAt(reminderTime(7));
        assertTrue(host.current().isFinishing());
        assertEquals("act-walk", shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent()
                .getStringExtra(IChoosewellBase.ACTIVITY_ID));

        // The main screen re-creates them at its start too.
        ShadowAlarmManager.reset();
        host.launch();
        waitForAlarmAt(reminderTime(7));
    }

    @Test
    public void frequencyPositionsAndLabelsMatch() {
        int[] days = {0, 1, 7, 30, 365};
        String[] options = host.app.getResources().getStringArray(R.array.reminderOptions);
        for (int pos = 0; pos < days.length; pos++) {
            assertEquals(days[pos], ChoosewellUtils.getFrequency(pos));
            assertEquals(pos, ChoosewellUtils.getFrequencyPos(days[pos]));
            // Position 0 has an empty label rather than options[0].
            assertEquals(pos == 0 ? "" : options[pos], ChoosewellUtils.getFrequencyLabel(host.app, days[pos]));
        }
    }
}
