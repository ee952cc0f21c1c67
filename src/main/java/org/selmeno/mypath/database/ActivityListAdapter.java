/*
 * Fills each list row from the current cursor row with the activity name and its points prefixed
 * by a plus sign. When the adapter is built to show reminders, the row also gets a due-date label
 * and the frequency. newView inflates the row layout and bindView fills it, and every row of one
 * adapter takes the same reminder branch.
 */
package org.selmeno.mypath.database;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.selmeno.mypath.R;
import org.selmeno.mypath.framework.ChoosewellUtils;

/**
 * Activity List cursor adapter
 */
public class ActivityListAdapter extends CursorAdapter {

    /**
     * Set only by the constructor, so the reminder container, once hidden, never needs to be shown
     * again for a later row.
     */
    private boolean mShowReminder;

    public ActivityListAdapter(Context context, Cursor c) {
        this(context, c, false);
    }

    public ActivityListAdapter(Context context, Cursor c, boolean showReminder) {
        // The false turns off automatic requery, so the owner must supply new cursors itself.
        super(context, c, false);
        mShowReminder = showReminder;
    }


    @Override
    public void bindView(View v, Context context, Cursor c) {
        TextView name = (TextView) v.findViewById(R.id.rowActivityLabel);
        name.setText(SqliteSupport.stringFromCursor(c, "Name"));

        TextView points = (TextView) v.findViewById(R.id.rowActivityPoints);
        points.setText("+" + SqliteSupport.stringFromCursor(c, "Points"));

        TextView reminder = (TextView) v.findViewById(R.id.rowActivityReminder);
        if (mShowReminder) {
            Resources res = context.getResources();
            Date remindOn = SqliteSupport.dateFromCursor(c, "RemindOn");
            Date today = ChoosewellUtils.getReminderTime();

            // Each timestamp is cut to whole days since the epoch before subtracting, so this
            // counts day boundaries crossed rather than full 24-hour spans: 19002 minus 19000
            // gives 2.
            int remindInterval = (int) (TimeUnit.MILLISECONDS.toDays(remindOn.getTime()) -
                                        TimeUnit.MILLISECONDS.toDays(today.getTime()));

            String reminderLabel;
            View greenDot = v.findViewById(R.id.greenDot);
            View redDot = v.findViewById(R.id.redDot);
            // Rows are recycled, so both dots' visibility is reset on every bind rather than trusted
            // from the last row.
            greenDot.setVisibility(View.VISIBLE);
            redDot.setVisibility(View.GONE);
            // 0 and 1 keep the green dot. A value of 2 hides both dots and puts "2" in place of %s
            // in the due-in text, and any negative value shows the red dot with the overdue text.
            switch (remindInterval) {
                case 0:
                    reminderLabel = res.getString(R.string.reminderDueToday);
                    break;
                case 1:
                    reminderLabel = res.getString(R.string.reminderDueTomorrow);
                    break;
                default:
                    greenDot.setVisibility(View.GONE);
                    if (remindInterval < 0) {
                        redDot.setVisibility(View.VISIBLE);
                        reminderLabel = res.getString(R.string.reminderOverdue);
                    } else {
                        reminderLabel = res.getString(R.string.reminderDueIn).replace(
                                "%s", String.valueOf(remindInterval));
                    }
                    break;
            }

            // Add frequency
            String frequencyLabel = ChoosewellUtils.getFrequencyLabel(
                    context, SqliteSupport.intFromCursor(c, "Frequency"));
            // A NULL Frequency column reaches getFrequencyLabel as -1, the value intFromCursor
            // returns for null.
            reminderLabel = reminderLabel + " - " + frequencyLabel;

            // Change the text view

            reminder.setText(reminderLabel);
        } else {
            v.findViewById(R.id.rowActivityReminderContainer).setVisibility(View.GONE);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater =
                (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.row_activity, null);
    }

}
