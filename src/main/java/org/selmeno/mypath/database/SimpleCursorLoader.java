package org.selmeno.mypath.database;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import org.selmeno.mypath.framework.ChoosewellActivity;

/**
 * Loads a cursor from the activity's databases in the background. The loader keeps the cursor it
 * delivered last and closes it once a newer one replaces it or the loader is reset.
 */
public abstract class SimpleCursorLoader extends AsyncTaskLoader<Cursor> {
    protected ChoosewellActivity mActivity;
    private Cursor mCursor;

    public SimpleCursorLoader(Context context) {
        super(context);
    }

    public void setActivity(ChoosewellActivity activity) {
        mActivity = activity;
    }

    /**
     * Detaches the database the loader's query attached.
     */
    public abstract void detach();

    @Override
    public void deliverResult(Cursor cursor) {
        if (isReset()) {
            // A load that finishes after a reset is not wanted any more.
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        // The old cursor is closed only after the new one is handed out, so the client never holds
        // a closed cursor in between.
        Cursor oldCursor = mCursor;
        mCursor = cursor;

        if (isStarted()) {
            super.deliverResult(cursor);
        }

        // onStartLoading passes the kept cursor back in, so old and new can be the same object,
        // which must stay open.
        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (mCursor != null) {
            deliverResult(mCursor);
        }
        // A kept cursor is shown at once, but a reload still runs if the content changed meanwhile
        // or nothing is kept.
        if (takeContentChanged() || mCursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();

        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = null;
    }
}
