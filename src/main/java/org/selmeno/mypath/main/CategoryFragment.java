/*
 * Lists the activities of one category, or of all categories, and opens an activity's detail when
 * a row is tapped. initializeFragment takes the category id from the intent and calls loadData.
 * loadData builds a cursor adapter from the static and user databases and resolves the Category
 * object. onTop shows that category in the action bar, and getTrackingName reports its name. When
 * the host marks the profile dirty, onTop reloads the list and clears the flag.
 */
package org.selmeno.mypath.main;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import org.selmeno.mypath.database.ActivityListAdapter;
import org.selmeno.mypath.database.SqliteSupport;
import org.selmeno.mypath.database.StaticDatabaseHelper;
import org.selmeno.mypath.database.UserDatabaseHelper;
import org.selmeno.mypath.framework.ChoosewellActivity;
import org.selmeno.mypath.framework.ChoosewellListFragment;
import org.selmeno.mypath.framework.values.Category;

public class CategoryFragment extends ChoosewellListFragment {
	private String mCategoryId;
	private Category mCategory;

	@Override
	public void initializeFragment() {
		// The CATEGORY_ID extra must be present, because toString is called on it directly.
		mCategoryId = getIntent().getCharSequenceExtra(CATEGORY_ID).toString();
		loadData(getChoosewellActivity());
	}

	/* (non-Javadoc)
	 * @see org.selmeno.mypath.framework.ChoosewellFragment#onTop()
	 */
	@Override
	public void onTop() {
		mHideCategoryActionBar = false;
		super.onTop();
		ChoosewellActivity activity = getChoosewellActivity();
		activity.showCategoryActionBar(mCategory);
		// Reloads only after a profile change, then clears the flag so that later returns keep the
		// current cursor.
		if(activity.isProfileDirty()){
			loadData(activity);
			((ActivityListAdapter)getListAdapter()).notifyDataSetChanged();
			activity.setProfileDirty(false);
		}
	}

	private void loadData(ChoosewellActivity activity) {
		StaticDatabaseHelper staticDb = activity.getStaticDbHelper();
		UserDatabaseHelper userDb = activity.getUserDbHelper();
		// A new adapter and cursor replace the old ones on each load; the old cursor is closed.
		if (getListAdapter() != null)
			((ActivityListAdapter) getListAdapter()).changeCursor(null);
		ActivityListAdapter adapter = new ActivityListAdapter(activity, staticDb.getCategoryCursor(mCategoryId, userDb));
		setListAdapter(adapter);
		// Both Category.ALL and a null id map to the all-categories entry instead of a database
		// lookup.
		if (mCategoryId != null && !mCategoryId.equals(Category.ALL)) {
			mCategory = staticDb.getCategory(mCategoryId);
		} else {
			mCategory = Category.all();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Do the OnClick setup here so we don't have to validate that the
		// fragment has been created in the handler
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// For a cursor adapter, the item at a position is the cursor moved to that row;
				// the ActivityID column is read from it.
				Cursor c = (Cursor)getListAdapter().getItem(position);
				ChoosewellActivity activity = getChoosewellActivity();
				activity.showActivityDetail(mCategory, SqliteSupport.stringFromCursor(c, "ActivityID"));
			}
		});
	}

	@Override
	public String getTrackingName() {
		// mCategory is set by loadData during initializeFragment.
		return mCategory.getName();
	}

	@Override
	public String getStaticTrackingName() {
		return "Category";
	}

}
