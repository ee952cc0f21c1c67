/*
 * Builds the history cursor for a background cursor loader, first detaching the database alias
 * historySdb through the activity's user database helper.
 */
package org.selmeno.mypath.database;

import android.content.Context;
import android.database.Cursor;

public class HistoryLoader extends SimpleCursorLoader {
    public HistoryLoader(Context context) {
        super(context);
    }

    @Override
    public Cursor loadInBackground() {
        detach();
        return mActivity.getUserDbHelper().getHistoryCursor();
    }

    @Override
    public void detach() {
        mActivity.getUserDbHelper().detach("historySdb");
    }
}
