/*
 * Shows one activity in detail and lets the user log it, set a reminder and open a learn-more
 * link. onCreateView reads the activity id from the intent, loads the activity through the static
 * database helper, fills in the labels, and wires up the log handler, the reminder spinner and an
 * ad banner. Every handler and tracking method afterwards reads the mActivity loaded there.
 * LogThisHandler records the activity, awards newly earned medals and shows a rank popup when the
 * updated total reaches the next rank's minimum. Spinner changes store or delete a reminder and
 * schedule or cancel its notification.
 */
package org.selmeno.mypath.main;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Iterator;
import java.util.List;

import org.selmeno.mypath.R;
import org.selmeno.mypath.database.StaticDatabaseHelper;
import org.selmeno.mypath.database.UserDatabaseHelper;
import org.selmeno.mypath.framework.ChoosewellActivity;
import org.selmeno.mypath.framework.ChoosewellFragment;
import org.selmeno.mypath.framework.ChoosewellUtils;
import org.selmeno.mypath.framework.values.Activity;
import org.selmeno.mypath.framework.values.Category;
import org.selmeno.mypath.framework.values.Medal;
import org.selmeno.mypath.framework.values.Rank;
import org.selmeno.mypath.framework.values.Reminder;
import org.selmeno.mypath.ui.TextHeading;

public class ActivityDetailFragment extends ChoosewellFragment implements AdapterView.OnItemSelectedListener, AdListener {

	/**
	 * Tag used for the ad callback log lines.
	 */
	private final static String LOG_TAG = "AdBanner";

	/**
	 * Set in onCreateView; the click handlers, onItemSelected and getTrackingName all dereference
	 * it, so they depend on the view having been created.
	 */
	private Activity mActivity = null;

	/**
	 * Spinner index of the stored reminder, where 0 means none; onItemSelected compares against
	 * it, so selecting the index that is already stored writes nothing.
	 */
	private int mReminderPos;

	/** The Adview to display on the screen. */
	private AdView adView;

	@Override
	public int getFragmentLayout() {
		return R.layout.main_activity_detail;
	}

	@Override
	public void onTop() {
		// Set before super.onTop runs, so the flag is already false during the base handling.
		mHideCategoryActionBar = false;
		super.onTop();
		String categoryId = getIntent().getStringExtra(CATEGORY_ID);
		// Without a category extra, the action bar falls back to the all-categories entry.
		if (categoryId == null) {
			categoryId = Category.ALL;
		}
		ChoosewellActivity activity = getChoosewellActivity();
		activity.showCategoryActionBar(activity.getStaticDbHelper().getCategory(categoryId));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		// Get the activity
		Intent intent = getIntent();
		CharSequence activityId = intent.getCharSequenceExtra(ACTIVITY_ID);
		UserDatabaseHelper userDb = getChoosewellActivity().getUserDbHelper();
		// The ACTIVITY_ID extra must be present, because toString is called on it directly.
		mActivity = getChoosewellActivity().getStaticDbHelper().getActivity(activityId.toString(), userDb);

		// Get the resources
		Resources res = getResources();

		TextHeading title = (TextHeading)v.findViewById(R.id.activityLabel);
		title.setText(mActivity.getName());

		Button logThisButton = (Button)v.findViewById(R.id.btnLogThis);
		LogThisHandler logThisHandler = new LogThisHandler();
		logThisButton.setOnClickListener(logThisHandler);

		TextView activityPoints = (TextView)v.findViewById(R.id.activityPoints);
		// Tapping the points label logs the activity through the same handler instance as the
		// button.
		activityPoints.setOnClickListener(logThisHandler);
		// Shown with a leading plus sign, so 5 points renders as +5.
		activityPoints.setText("+" + mActivity.getPoints());

		updateNumberOfTimes(v);

		TextView description = (TextView)v.findViewById(R.id.activityDescription);
		description.setText(mActivity.getDescription());

		String didYouKnow = mActivity.getDidYouKnow();
		// With no did-you-know text, the whole container is hidden rather than left empty.
		if (didYouKnow == null) {
			LinearLayout didYouKnowContainer = (LinearLayout)v.findViewById(R.id.didYouKnowContainer);
			didYouKnowContainer.setVisibility(View.GONE);
		} else {
			TextView activityDidYouKnow = (TextView)v.findViewById(R.id.activityDidYouKnow);
			activityDidYouKnow.setText(didYouKnow);
			// Pad the lightbulb icon
			ImageView lightbulb = (ImageView)v.findViewById(R.id.activityIcon);
			int padding = (int)res.getDimension(R.dimen.drawable_padding);
			lightbulb.setPadding(padding, padding, padding, padding);
		}

		// Don't show the button if no learn more link
		Button learnMore = (Button)v.findViewById(R.id.activityLearnMore);
		final String learnMoreLink = mActivity.getLearnMoreUrl();
		// A null link and an empty link both hide the button.
		if (learnMoreLink == null || learnMoreLink.length() <= 0) {
			learnMore.setVisibility(View.GONE);
		} else {
			learnMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ChoosewellActivity activity = getChoosewellActivity();
					activity.trackEvent("Activity", "Learn More", mActivity.getName());
					activity.openUri(learnMoreLink);
				}
			});
		}

		// Get the info about setting a reminder
		Reminder reminder = getChoosewellActivity().getUserDbHelper().getReminderFor(mActivity.getUuid());

		// Get the list of frequency options
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getChoosewellActivity(), R.array.reminderOptions,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Select the current reminder
		if (reminder != null) {
			// Maps the stored frequency to its index in reminderOptions; with no reminder, index 0
			// is selected, which onItemSelected treats as no reminder.
			mReminderPos = ChoosewellUtils.getFrequencyPos(reminder.getFrequency());
		} else {
			mReminderPos = 0;
		}

		final Spinner spinner = (Spinner)v.findViewById(R.id.reminderSpinner);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(this);
		// The listener is attached before the selection is set; a callback at mReminderPos matches
		// the stored value and changes nothing.
		spinner.setSelection(mReminderPos);
		v.findViewById(R.id.reminderButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The separate reminder button only opens the spinner's dropdown.
				spinner.performClick();
			}
		});

		// Set up the Admob banner
		// Create the adView
		adView = new AdView(getActivity(), AdSize.BANNER, "ca-app-pub-0000000000000000/0000000000");

		adView.setAdListener(this);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.activityContainer);

		// Add the adView to it
		layout.addView(adView);

		// Initiate a generic request to load it with an ad
		AdRequest adRequest = new AdRequest();
		// Marks the emulator as a test device so that requests from it get test ads.
		adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
		adView.loadAd(adRequest);


		return v;
	}

	/**
	 * The %s placeholder in activityFrequency is replaced as plain text with the count, so a count
	 * of 3 turns %s into 3.
	 */
	private void updateNumberOfTimes(View v) {
		TextView frequency = (TextView)v.findViewById(R.id.activityFrequency);
		String doneThis = getString(R.string.activityFrequency);

		frequency.setText(doneThis.replace("%s", String.valueOf(mActivity.getCount())));
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// Acts only when the index differs from the stored one.
		if (mReminderPos != pos) {
			ChoosewellActivity activity = getChoosewellActivity();
			UserDatabaseHelper userDbHelper = activity.getUserDbHelper();
			String activityId = mActivity.getUuid();
			// Index 0 removes the reminder: the database row is deleted first, and then the
			// scheduled notification is cancelled.
			if (pos == 0) {
				activity.trackEvent("Reminder", "Removed", mActivity.getName());
				// Delete it
				userDbHelper.deleteReminderFor(activityId);

				// And cancel the alarm
				activity.deleteReminderNotification(mActivity.getName(), activityId);

				makeToast(R.string.reminderRemoved);
			} else {
				// Any other index tracks the chosen frequency and stores a reminder for it; the
				// remind-on time of the returned reminder schedules the notification.
				activity.trackEvent("Reminder", "Set", mActivity.getName(), (long) ChoosewellUtils.getFrequency(pos));
				// Save the new reminder
				Reminder reminder = userDbHelper.insertReminderFor(activityId, pos);

				// Set the reminder notification
				ChoosewellUtils.createReminderNotification(activity.getReminderClient(), mActivity.getName(), activityId,
						reminder.getRemindOn());

				makeToast(R.string.reminderSet);
			}

			// Recorded last, so the next selection is compared against the new state.
			mReminderPos = pos;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Do nothing
	}

	@Override
	public void onDestroy() {
		// adView is created in onCreateView, so it is still null if the fragment is destroyed
		// before its view was built.
		if (adView != null) {
			adView.destroy();
		}

		super.onDestroy();
	}

	@Override
	public void onDismissScreen(Ad ad) {
		// No code
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
		// The error is only logged as a warning; the banner view stays in the layout.
		String message = "onFailedToReceiveAd (" + error + ")";
		Log.w(LOG_TAG, message);
	}

	@Override
	public void onLeaveApplication(Ad ad) {
		// No code
	}

	@Override
	public void onPresentScreen(Ad ad) {
		// No code
	}

	@Override
	public void onReceiveAd(Ad ad) {
		Log.w(LOG_TAG, "Received ad");
	}

	// Handler to process button presses and set the appropriate rewards
	class LogThisHandler implements View.OnClickListener {

		/**
		 * The next rank is looked up before logging, and the total is re-read only after logging
		 * and medal awards, so points from either can trigger the rank popup.
		 */
		@Override
		public void onClick(View v) {
			ChoosewellActivity activity = getChoosewellActivity();
			activity.trackEvent("Activity", "Logged", mActivity.getName());

			Context ctx = activity.getApplicationContext();
			StaticDatabaseHelper staticDb = activity.getStaticDbHelper();
			long currentPoints = ChoosewellUtils.getTotalPoints(ctx);

			// Save what our rank will be if we increase the
			// point total
			Rank nextRank = staticDb.getNextRank(currentPoints);

			UserDatabaseHelper userDb = activity.getUserDbHelper();
			userDb.logActivity(ctx, mActivity);
			// Increments the in-memory count so the label can refresh without reloading the
			// activity.
			mActivity.setCount(mActivity.getCount() + 1);

			updateNumberOfTimes(activity.findViewById(R.id.activityContainer));

			Button btnLogThis = (Button)activity.findViewById(R.id.btnLogThis);
			// Adds a checkmark to the right of the button text as feedback that the log was
			// recorded.
			btnLogThis.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkmark, 0);

			// Queried after logActivity, so medals earned by this log are included.
			List<Medal> medals = staticDb.getNewMedals(ctx, userDb);
			for (Iterator<Medal> iterator = medals.iterator(); iterator.hasNext();) {
				Medal medal = iterator.next();

				// Update the cached points total with points from the medal
				ChoosewellUtils.addPointsToTotal(ctx, medal.getPoints());

				Intent intent = new Intent();
				intent.putExtra(POPUP_TYPE, PopupFragment.MEDAL_POPUP);
				intent.putExtra(MEDAL_ID, medal.getUuid());
				// Each medal gets its own popup, with a fresh intent carrying that medal's id.
				activity.showPopup(PopupFragment.class, activity.getString(R.string.menu_medals), intent);

				// Insert into the EarnedMedals table so we don't over award the
				// medal.
				userDb.insertMedal(medal.getUuid());
			}

			currentPoints = ChoosewellUtils.getTotalPoints(ctx);
			// A null nextRank skips the rank check entirely.
			if (nextRank != null && currentPoints >= nextRank.getMinPoints()) {
				Intent intent = new Intent();
				intent.putExtra(POPUP_TYPE, PopupFragment.RANK_POPUP);
				intent.putExtra(RANK_ID, nextRank.getUuid());
				activity.showPopup(PopupFragment.class, activity.getString(R.string.menu_rank), intent);
			}

			TextView points = (TextView)activity.findViewById(R.id.categoryPoints);
			// Shows the final total, including any medal points, in the categoryPoints label found
			// in the host activity's views.
			points.setText(String.valueOf(currentPoints));

		}
	}

	@Override
	public String getTrackingName() {
		// Reads mActivity, so it relies on onCreateView having loaded it.
		return mActivity.getName();
	}

	@Override
	public String getStaticTrackingName() {
		return "Activity Detail";
	}
}
