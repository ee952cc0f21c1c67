/*
 * Builds a dashboard of category buttons. After the base class inflates the layout, it reads the
 * button and icon sizes from dimension resources and asks the static database for every category
 * id. It then appends one button per category, followed by a final button for the all-categories
 * entry. Each button shows a scaled icon above its label and passes its category to the host
 * activity's showCategory when clicked. The points-to-go text is refreshed when the view is
 * created and again each time the fragment returns to the top, using the inherited mPointsToGo
 * value.
 */
package org.selmeno.mypath.main;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.selmeno.mypath.R;
import org.selmeno.mypath.database.StaticDatabaseHelper;
import org.selmeno.mypath.framework.ChoosewellUtils;
import org.selmeno.mypath.framework.values.Category;
import org.selmeno.mypath.ui.BitmapScaler;

public class ActivitiesFragment extends UserBarFragment {

	/**
	 * Pixel sizes read from dimension resources in onCreateView; createCategoryButton reads these
	 * fields, so they must be set before any button is built.
	 */
	private int mButtonWidth;

	private int mButtonHeight;

	/**
	 * Target icon width handed to BitmapScaler for every category icon.
	 */
	private int mButtonIconWidth;

	@Override
	public int getFragmentLayout() {
		return R.layout.main_activities;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		// Initialize the local values with the configured display dimensions
		Resources res = getResources();
		// getDimension returns a float in pixels for the current density; the cast drops any
		// fraction, so 72.75 becomes 72.
		mButtonIconWidth = (int)res.getDimension(R.dimen.category_button_icon_width);
		mButtonWidth = (int)res.getDimension(R.dimen.category_button_width);
		mButtonHeight = (int)res.getDimension(R.dimen.category_button_height);

		// Iterate through categories and add a button for each
		StaticDatabaseHelper db = getChoosewellActivity().getStaticDbHelper();
		List<String> ids = db.getCategoryIds();
		ViewGroup vg = (ViewGroup)v.findViewById(R.id.categoryDashboard);
		for (Iterator<String> i = ids.iterator(); i.hasNext();) {
			Category c = db.getCategory(i.next());
			// Buttons appear in the same order as the ids from getCategoryIds.
			vg.addView(createCategoryButton(c), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// The all-categories button is always added last, even when the database returns no
		// categories.
		vg.addView(createCategoryButton(Category.all()), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Update any fragment specific items
		updateView(v.findViewById(R.id.activitiesContainer));

		return v;
	}

	/* (non-Javadoc)
	 * @see org.selmeno.mypath.framework.ChoosewellFragment#onTop()
	 */
	@Override
	public void onTop() {
		super.onTop();

		// Update the points to go
		updateView(getActivity().findViewById(R.id.activitiesContainer));
	}

	private void updateView(View v) {
		// Update the points to go
		ChoosewellUtils.updatePointsToGo(v, getResources(), R.id.activitiesPointsToGo, mPointsToGo);
	}

	private Button createCategoryButton(final Category c) {
		Resources res = getResources();

		// The four-argument constructor applies DashboardButton directly as the default style
		// resource, with no attribute set and no theme attribute.
		Button b = new Button(getActivity(), null, 0, R.style.DashboardButton);

		b.setLayoutParams(new ViewGroup.LayoutParams(mButtonWidth, mButtonHeight));
		b.setGravity(Gravity.CENTER_HORIZONTAL);

		// Use the correct icon based on the category
		BitmapScaler scaler = null;
		// The all-categories entry is recognised by its Category.ALL uuid and takes its icon from
		// a bundled drawable; database categories hand their own image to the scaler instead.
		if (Category.ALL.equals(c.getUuid())) {
			try {
				scaler = new BitmapScaler(res, R.drawable.category_all_1024, mButtonIconWidth);
			} catch (IOException e) {
				Log.e("ActivitiesFragment", "missing all categories icon", e);
			}
		} else {
			scaler = new BitmapScaler(c.getImage(), mButtonIconWidth);
		}
		Bitmap icon = scaler.getScaled();
		BitmapDrawable d = new BitmapDrawable(res, icon);
		// Placing the drawable in the top slot puts the icon above the text, with the bitmap's own
		// size as its bounds.
		b.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);

		b.setText(c.getName());
		// c is final so the listener can capture it; each button opens its own category.
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getChoosewellActivity().showCategory(c);
			}
		});

		return b;
	}

	@Override
	public String getTrackingName() {
		return "ListCategories";
	}
}
