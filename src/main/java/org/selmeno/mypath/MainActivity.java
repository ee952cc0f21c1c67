/*
 * Base screen of the signed-in app. A custom action bar holds four tab buttons, and TabSwitcher
 * swaps the main content to the matching tab fragment after clearing any popup and the category
 * bar. onCreate builds the bar, binds the reminder client and rebuilds reminders. The first
 * onResume selects the Activities tab and may show help. Every onResume may upload the profile and
 * open an activity named in the launching intent. Back closes a popup first and will not leave a
 * profile screen that fails validation. Subclasses supply showHelpOverlay.
 */
package org.selmeno.mypath;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;

import java.util.EmptyStackException;

import org.selmeno.mypath.framework.ChoosewellActivity;
import org.selmeno.mypath.framework.ChoosewellUtils;
import org.selmeno.mypath.framework.IChoosewellFragment;
import org.selmeno.mypath.framework.values.Category;
import org.selmeno.mypath.main.ActivitiesFragment;
import org.selmeno.mypath.main.HistoryFragment;
import org.selmeno.mypath.main.MedalsFragment;
import org.selmeno.mypath.main.RemindersFragment;
import org.selmeno.mypath.main.UserProfileFragment;
import org.selmeno.mypath.network.ProfileTask;
import org.selmeno.mypath.service.ReminderClient;
import org.selmeno.mypath.ui.ActionBarButton;

public abstract class MainActivity extends ChoosewellActivity
{
	/**
	 * Tab button currently drawn as active; it is null until the first tab switch, so TabSwitcher
	 * checks it before deactivating.
	 */
	private ActionBarButton mSelectedTabButton = null; // should this be moved into mTabSwitcher?
	protected TabSwitcher mTabSwitcher = new TabSwitcher();
	/**
	 * False until the first onResume has shown the starting tab, so later resumes keep whatever
	 * screen the user was on.
	 */
	private boolean mInitComplete;
	
	protected class TabSwitcher implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			onClick(v.getId());
		}

		/**
		 * The id is looked up in the action bar's current custom view and cast to ActionBarButton.
		 * An id outside the four tab cases is still marked active, but no fragment is shown for
		 * it.
		 */
		public void onClick(int id)
		{
			// unset the current button
			if (mSelectedTabButton != null)
				mSelectedTabButton.setActive(false);
			
			hidePopup();
			removeCategoryActionBar();
			
			View v = getSupportActionBar().getCustomView().findViewById(id);
			mSelectedTabButton = (ActionBarButton)v;
			mSelectedTabButton.setActive(true);

			switch (id)
			{
			case R.id.btnActivities:
				showTabFragment(ActivitiesFragment.class, R.string.menu_activities);
				break;
			case R.id.btnReminders:
				showTabFragment(RemindersFragment.class, R.string.menu_reminders);
				break;
			case R.id.btnHistory:
				showTabFragment(HistoryFragment.class, R.string.menu_history);
				break;
			case R.id.btnMedals:
				showTabFragment(MedalsFragment.class, R.string.menu_medals);
				break;
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mInitComplete = false;
		
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionButtonDefault))); 
        actionBar.setDisplayHomeAsUpEnabled(true);        
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeButtonEnabled(true);       
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setLogo(R.drawable.ic_launcher);

		// inflate action bar layout
        LayoutInflater inflater = 
        		(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       	// Both bar layouts are inflated once here. Only the tab layout is installed now; the
       	// category layout is held in the inherited field.
       	mCategoryActionBarView = inflater.inflate(R.layout.actionbar_category,null);
       	mTabActionBarView = inflater.inflate(R.layout.actionbar_layout,null);
        actionBar.setCustomView(mTabActionBarView);

        // hook up tab buttons
        setupActionBarButton(mTabActionBarView, R.id.btnActivities, R.drawable.icon_nav_big_activities_dark);
        setupActionBarButton(mTabActionBarView, R.id.btnReminders, R.drawable.icon_nav_big_reminders_dark);
        setupActionBarButton(mTabActionBarView, R.id.btnHistory, R.drawable.icon_nav_big_history_dark);
        setupActionBarButton(mTabActionBarView, R.id.btnMedals, R.drawable.icon_nav_big_medals_dark);
        
        // connect to alarm manager
        mReminderClient = new ReminderClient(getApplicationContext());
        mReminderClient.doBindService();
        // Reminders are rebuilt from the user database each time this activity is created, using
        // the client bound just above.
        ChoosewellUtils.recreateReminders(getUserDbHelper(), mReminderClient);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with the bind in onCreate.
		mReminderClient.doUnbindService();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		Intent intent = getIntent();
		if (!mInitComplete)
		{
			// kick off 1st fragment
			mTabSwitcher.onClick(mTabActionBarView.findViewById(R.id.btnActivities));
			// check if we need to show help
			if (intent.getBooleanExtra(SHOW_HELP, false))
				showHelpOverlay();
		}
		mInitComplete = true;

		// send profile to server if not yet sent
		Context ctx = getApplicationContext(); 
		Log.i("MainActivity", "profile ID: " + ChoosewellUtils.getActiveProfileId(ctx));
		// Checked on every resume, and each resume with the flag set starts a new ProfileTask.
		if (ChoosewellUtils.isSendProfileToServer(ctx))
		{
			ProfileTask task = new ProfileTask(ctx);
			task.execute(getUserDbHelper());
		}
		
		// check if we need to show a specific activity
        String activityId = intent.getStringExtra(ACTIVITY_ID);
        if (activityId != null)
        	showActivityDetail(Category.all(), activityId);
        // Shown once: a later resume returns to whatever screen the user left.
        intent.removeExtra(ACTIVITY_ID);
	}
	
    /**
     * Gives a tab button its alternate icon and routes its clicks to the shared TabSwitcher. The
     * view must contain id as an ActionBarButton, or the cast fails.
     */
    public void setupActionBarButton(View v, int id, int reverseIcon)
    {
            ActionBarButton button = (ActionBarButton)v.findViewById(id);
            button.setReverseIcon(reverseIcon);
            button.setOnClickListener(mTabSwitcher);
    }

	/**
	 * The fragment is addressed by its class inside an Intent, and the resolved title string
	 * travels as the TITLE_KEY extra.
	 */
	public void showTabFragment(Class<? extends IChoosewellFragment> tabFragment, int titleRes)
	{
		Intent rootIntent = new Intent(this, tabFragment);
		String title = getString(titleRes);
		rootIntent.putExtra(TITLE_KEY, title);
		showNewFragment(rootIntent, false, true);
	}
	
	@Override
	public int getActivityLayout()
	{
		return R.layout.activity_main;
	}

	@Override
	public ViewGroup getMainLayoutElement()
	{
		return (ViewGroup)findViewById(R.id.mainLayout);
	}

	@Override
	public void onBackPressed()
	{
        try
        {
        	// if a popup is visible, just close it not
        	// exit the whole shooting match...
        	if (mPopups.peek() != null)
        	{
        		hidePopup();
        		return;
        	}
        }
        catch (EmptyStackException e)
        {
        }
        
		// validate profile entries
        IChoosewellFragment frag = getTopFragment();
        // Leaving the profile screen saves it. If validation fails, the back press is swallowed
        // and the user stays on the form. Otherwise the profile is written before the base class
        // handles Back.
        if (frag != null && frag instanceof UserProfileFragment)
        {
        	if (!ChoosewellUtils.validateProfile((UserProfileFragment)frag))
        		// fail validation, don't update profile
        		return;
        	
        	// update profile in DB
        	((UserProfileFragment)frag).updateProfile();
        }
        
        super.onBackPressed();
	}

	/**
	 * Called from the first onResume when the launching intent carries SHOW_HELP set to true.
	 */
	public abstract void showHelpOverlay();
}
