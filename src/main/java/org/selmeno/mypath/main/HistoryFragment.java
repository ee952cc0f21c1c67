package org.selmeno.mypath.main;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;

import org.selmeno.mypath.R;
import org.selmeno.mypath.database.SqliteSupport;
import org.selmeno.mypath.database.UserDatabaseHelper;
import org.selmeno.mypath.framework.ChoosewellActivity;
import org.selmeno.mypath.framework.ChoosewellUtils;
import org.selmeno.mypath.framework.values.Category;

/**
 * Lists the user's logged activities, or an empty-state view with an arrow pointing at the
 * activities button.
 */
public class HistoryFragment extends UserBarListFragment {

	@Override
	public int getFragmentLayout() {
		return R.layout.main_history;
	}

	private void loadData() {
		// Set up the cursor loader; this allows the activity and fragment to
		// manage the UI and lifecycle of the cursor for us. Also initializes
		// the cursor.
		getLoaderManager().initLoader(HISTORY_LOADER, null, this);
	}

	/* (non-Javadoc)
	 * @see org.selmeno.mypath.framework.ChoosewellFragment#onTop()
	 */
	@Override
	public void onTop() {
		super.onTop();

		// Force an update when returning to the list since they could just have
		// dismissed a dialog that has an impact on what is displayed here.
		getLoaderManager().restartLoader(HISTORY_LOADER, null, this);
		updateListView(getActivity().findViewById(R.id.listPageContainer));
	}

	@Override
	protected void updateListView(View v) {
		// v may be null when the container is not found in the activity's layout.
		if (v != null) {
			ChoosewellActivity activity = getChoosewellActivity();
			// See if there is any history
			UserDatabaseHelper userDb = activity.getUserDbHelper();
			if (userDb.hasHistory(ChoosewellUtils.getActiveProfileId(activity
					.getApplicationContext()))) {
				v.findViewById(R.id.historyListContainer).setVisibility(
						View.VISIBLE);
				v.findViewById(R.id.historyEmptyContainer).setVisibility(
						View.GONE);
			} else {
				v.findViewById(R.id.historyListContainer).setVisibility(
						View.GONE);
				v.findViewById(R.id.historyEmptyContainer).setVisibility(
						View.VISIBLE);

				// Get the actionbar
				ActionBar actionBar = activity.getSupportActionBar();

				// Get the current screen resolution
				Display display = activity.getWindowManager()
						.getDefaultDisplay();
				// display.getWidth is the full screen width in pixels.
				int width = display.getWidth();

				// Get the actionbar width
				View customView = actionBar.getCustomView();
				// The custom view is right-aligned, so it starts at the screen width minus its own
				// width; for example, 720 - 300 = 420.
				int customViewStart = width - customView.getWidth();

				// Point the arrow at the middle of the activities button
				View arrowContainer = v.findViewById(R.id.arrowContainer);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) arrowContainer
						.getLayoutParams();
				// The margin is the custom view's start plus half the button width; for example,
				// 420 + 80/2 = 460.
				params.leftMargin = customViewStart
						+ (customView.findViewById(R.id.btnActivities)
								.getWidth() / 2);
				arrowContainer.setLayoutParams(params);
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Do the OnClick setup here so we don't have to validate that the
		// fragment has been created in the handler
		getListView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						Cursor c = (Cursor) getListAdapter().getItem(position);
						ChoosewellActivity activity = getChoosewellActivity();
						// Each history row stores its own CategoryID, so the detail screen opens
						// under the category the activity was logged in.
						Category category = activity.getStaticDbHelper()
								.getCategory(
										SqliteSupport.stringFromCursor(c,
												"CategoryID"));
						activity.showActivityDetail(category, SqliteSupport
								.stringFromCursor(c, "ActivityID"));
					}
				});

		// The loader is started only after the list view exists, because the cursor feeds that
		// view's adapter.
		loadData();

		updateListView(view);
	}

	@Override
	public String getTrackingName() {
		return "History";
	}

}
