/*
 * Builds the reminder cursor for a background cursor loader, first detaching the database alias
 * reminderSdb through the activity's user database helper.
 */
package org.selmeno.mypath.database;

import android.content.Context;
import android.database.Cursor;

public class ReminderLoader extends SimpleCursorLoader {
    public ReminderLoader(Context context) {
        super(context);
    }

    @Override
    public Cursor loadInBackground() {
        detach();
        return mActivity.getUserDbHelper().getReminderCursor();
    }

    @Override
    public void detach() {
        mActivity.getUserDbHelper().detach("reminderSdb");
    }
}
