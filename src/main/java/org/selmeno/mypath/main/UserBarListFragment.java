package org.selmeno.mypath.main;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.selmeno.mypath.R;
import org.selmeno.mypath.database.ActivityListAdapter;
import org.selmeno.mypath.database.HistoryLoader;
import org.selmeno.mypath.database.ReminderLoader;
import org.selmeno.mypath.database.SimpleCursorLoader;
import org.selmeno.mypath.framework.ChoosewellActivity;
import org.selmeno.mypath.framework.ChoosewellListFragment;
import org.selmeno.mypath.framework.ChoosewellUtils;
import org.selmeno.mypath.framework.values.UserProfile;

/**
 * Base for list screens that show the user bar above a list fed by a cursor loader. Subclasses
 * supply the layout and fill the list in updateListView.
 */
public abstract class UserBarListFragment extends ChoosewellListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private UserProfile mProfile;
    protected ActivityListAdapter mAdapter = null;

    /**
     * Load the active user's profile for display in the UI.
     */
    private void loadUser() {
        mProfile = getChoosewellActivity().getUserDbHelper().getActiveProfile();
    }

    /**
     * Returns the layout resource id used for this fragment.
     *
     * @return layout resource id
     */
    public abstract int getFragmentLayout();

    /**
     * Creates the fragment's view, including the user bar and the list view.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params from the XML are not applied.
        ViewGroup vg = (ViewGroup) inflater.inflate(getFragmentLayout(), null);
        // Set the gray background color.
        vg.setBackgroundColor(getResources().getColor(R.color.grayBg));

        // The profile has to be loaded before the user bar is built, because loadUser is what
        // fills mProfile.
        loadUser();
        ChoosewellUtils.loadUserBar(getChoosewellActivity(), vg, inflater, mProfile);

        // This runs after the user bar is set up, so a subclass sees a fully built view.
        updateListView(vg);

        return vg;
    }

    /**
     * Reloads the active user and refreshes the user bar, if present.
     */
    @Override
    public void onTop() {
        super.onTop();

        // The user bar is refreshed only when the layout has a userBarContainer. Layouts without
        // one skip the profile reload.
        View v = getView().findViewById(R.id.userBarContainer);
        if (v != null) {
            loadUser();
            ChoosewellUtils.updateUserInfoBar(getChoosewellActivity(), v, mProfile);
        }
    }

    protected abstract void updateListView(View v);

    /**
     * The LoaderManager instantiates a loader class and assigns its id.
     * Used by Activity and Fragments that will display data.
     *
     * @param  id    the loader id, HISTORY_LOADER or REMINDER_LOADER
     * @param  args  the arguments for the loader
     * @return       the instantiated loader, or null for an unknown id
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        SimpleCursorLoader loader = null;
        ChoosewellActivity activity = getChoosewellActivity();

        // Other ids return null, so callers must only init loaders with these two ids.
        switch (id) {
            case HISTORY_LOADER:
                loader = new HistoryLoader(activity);
                break;
            case REMINDER_LOADER:
                loader = new ReminderLoader(activity);
                break;
            default:
                break;
        }

        if (loader != null) {
            loader.setActivity(activity);
        }

        return loader;
    }

    /**
     * Called when a loader has finished loading; binds the new cursor to the list adapter.
     *
     * @param  loader  The loader that finished.
     * @param  cursor  The cursor with the loaded data.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The adapter is built on the first load only, so the reminder-or-history layout choice is
        // fixed by whichever loader finishes first. Later loads only swap the cursor.
        if (mAdapter == null) {
            // Create the adapter the first time, using the reminder layout for reminder loaders.
            mAdapter = new ActivityListAdapter(getActivity(), cursor, loader instanceof ReminderLoader);
        } else {
            // Replace the current cursor with the new one.
            mAdapter.changeCursor(cursor);
        }
        setListAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Called when a loader is reset; releases the cursor held by the adapter.
     *
     * @param  loader  the loader
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Close the existing cursor.
        Cursor c = mAdapter.getCursor();
        // This closes the adapter's cursor by hand before detaching. It assumes onLoadFinished ran
        // first, because mAdapter is dereferenced without a null check.
        if (c != null) {
            c.close();
        }

        // cursor cleanup
        if (loader instanceof SimpleCursorLoader) {
            ((SimpleCursorLoader) loader).detach();
        }

        // Set the cursor to null now that the Loader is no longer referencing it.
        mAdapter.changeCursor(null);
    }
}
