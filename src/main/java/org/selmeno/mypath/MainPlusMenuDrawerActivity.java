/*
 * Adds a left slide-out menu drawer to the main screen. Each drawer entry logs an event with
 * trackEvent, then switches tabs through the inherited TabSwitcher or opens a standalone screen, a
 * web page or an email draft, and closes the drawer. The home button, the Menu key and Back toggle
 * or close the drawer. Back defers to the base handling when a popup is shown or the drawer is not
 * open. setMenuEnabled decides whether the drawer can be swiped open.
 */
package org.selmeno.mypath;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.view.MenuItem;

import java.util.EmptyStackException;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import org.selmeno.mypath.framework.ChoosewellUtils;
import org.selmeno.mypath.main.DebugFragment;
import org.selmeno.mypath.main.HelpFragment;
import org.selmeno.mypath.main.RankFragment;
import org.selmeno.mypath.main.UserProfileFragment;

public class MainPlusMenuDrawerActivity extends MainActivity
{
	protected MenuDrawer mDrawer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Attached after super.onCreate. The layout from getActivityLayout is then set into the
		// drawer as its content, and the menu layout as its menu.
		mDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT, MenuDrawer.MENU_DRAG_WINDOW);
        mDrawer.setContentView(getActivityLayout());
		mDrawer.setMenuView(R.layout.menu_scrollview);
		mDrawer.setDropShadowEnabled(false);

		setupDrawerClicks(mDrawer.getMenuView());
	}

	/**
	 * Tab entries reuse mTabSwitcher, so the highlighted action-bar tab always matches the choice
	 * made in the drawer.
	 */
	public void setupDrawerClicks(View view) {
		view.findViewById(R.id.drawer_activities).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				trackEvent("Menu", "Click", "Activities");
				mTabSwitcher.onClick(R.id.btnActivities);
				mDrawer.closeMenu();
			}
		});
		view.findViewById(R.id.drawer_reminders).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				trackEvent("Menu", "Click", "Reminders");
				mTabSwitcher.onClick(R.id.btnReminders);
				mDrawer.closeMenu();
			}
		});
		view.findViewById(R.id.drawer_history).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				trackEvent("Menu", "Click", "History");
				mTabSwitcher.onClick(R.id.btnHistory);
				mDrawer.closeMenu();
			}
		});
		view.findViewById(R.id.drawer_medals).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				trackEvent("Menu", "Click", "Medals");
				mTabSwitcher.onClick(R.id.btnMedals);
				mDrawer.closeMenu();
			}
		});
		
		view.findViewById(R.id.drawer_rank).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				trackEvent("Menu", "Click", "Rank");
				showScreen(RankFragment.class, R.string.menu_rank);
				mDrawer.closeMenu();
			}
		});
		view.findViewById(R.id.drawer_profile).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				trackEvent("Menu", "Click", "MyProfile");
				showScreen(UserProfileFragment.class, R.string.menu_profile);
				mDrawer.closeMenu();
			}
		});
		view.findViewById(R.id.drawer_privacy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				trackEvent("Menu", "Click", "Privacy");
				mDrawer.closeMenu();
				openUri(getString(R.string.linkPrivacyPolicy));
			}
		});
		view.findViewById(R.id.drawer_help).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				trackEvent("Menu", "Click", "Help");
				showHelpOverlay();
				mDrawer.closeMenu();
			}
		});
		
		view.findViewById(R.id.drawer_feedback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				trackEvent("Menu", "Click", "Feedback");
				mDrawer.closeMenu();
				String to = getString(R.string.feedbackEmailToAddress);
				String subject = getString(R.string.feedbackEmailSubject);
				// Only the recipient and subject are filled in; the body is passed as null.
				String body = null;
				composeEmail(to, subject, body);
			}
		});

		// The version label shows the prefix plus the version name, and tapping it opens the debug
		// screen.
		Button button = (Button) view.findViewById(R.id.drawer_version);
		button.setText(getString(R.string.versionPrefix) + ChoosewellUtils.getVersionName(getApplicationContext()));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				trackEvent("Menu", "Click", "Debug");
				showScreen(DebugFragment.class, R.string.menu_debug);
				mDrawer.closeMenu();
			}
		});
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean consumed = true;
		switch(item.getItemId())
		{
		case android.R.id.home:
			// While the category bar is showing, home acts as Back instead of opening the drawer.
			if (mShowingCategoryActionBar)
				onBackPressed();
			else
			{
				int state = mDrawer.getDrawerState();
				// Only settled states are logged. While the drawer is still moving the toggle
				// still happens, but no event is recorded.
				switch (state)
				{
				case MenuDrawer.STATE_CLOSED:
					trackEvent("Menu", "Status", "Opening");
					break;
				case MenuDrawer.STATE_OPEN:
					trackEvent("Menu", "Status", "Closing");
					break;
				}
				mDrawer.toggleMenu();
			}
    		break;
		default:
			consumed = super.onOptionsItemSelected(item);
			break;
		}
		return consumed;
    }    
	
	@Override
	public void onBackPressed() {
		// Back goes to MainActivity when a popup is stacked, or when the drawer is neither open
		// nor opening; otherwise it only closes the drawer. For example, with the drawer opening
		// and no popup, Back closes the drawer. With the drawer open and a popup showing, it hides
		// the popup and leaves the drawer open.
		final int drawerState = mDrawer.getDrawerState();
		boolean hasPopup = false;
		try
		{
			// If peek returns instead of throwing EmptyStackException, a popup is stacked.
			mPopups.peek();
			hasPopup = true;
		}
		catch (EmptyStackException e)
		{
		}
		
		if (hasPopup || (drawerState != MenuDrawer.STATE_OPEN && drawerState != MenuDrawer.STATE_OPENING)) {
			super.onBackPressed();
		} else {
			mDrawer.closeMenu();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean consumed = true;
		int mode = mDrawer.getTouchMode();
		// The Menu key toggles the drawer only while swiping is enabled in bezel mode. After
		// setMenuEnabled(false), the key gets the default handling.
		if (mode == MenuDrawer.TOUCH_MODE_BEZEL && keyCode == KeyEvent.KEYCODE_MENU) {
			mDrawer.toggleMenu();
		}
		else
		{
			consumed = super.onKeyUp(keyCode, event);
		}
		
		return consumed;
	}
	
	@Override
	public void setMenuEnabled(boolean enabled)
	{
		mDrawer.setTouchMode(enabled ? MenuDrawer.TOUCH_MODE_BEZEL : MenuDrawer.TOUCH_MODE_NONE);
	}
	
	@Override
	public void hideMenu()
	{
		final int drawerState = mDrawer.getDrawerState();
		// Closing is requested only when the drawer is open or opening, so a closed drawer is left
		// as it is.
		if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
			mDrawer.closeMenu();
		}
	}
	
	/**
	 * Builds a mailto URI and opens it. The URI is "mailto:", then the address if it is not blank,
	 * then "?", then the subject and body added as query parameters by appendToQString.
	 */
	public void composeEmail(CharSequence to, CharSequence subject, CharSequence body)
	{
		StringBuilder sb = new StringBuilder("mailto:");
		if (!isBlank(to))
			sb.append(to);
		sb.append('?');

		appendToQString(sb, "subject", subject);
		appendToQString(sb, "body", body);

	    openUri(sb);
	}

	@Override
	public void showHelpOverlay()
	{
		// TODO: maybe a bit of a hack, but it gets the job done
		mTabSwitcher.onClick(R.id.btnActivities);

		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), HelpFragment.class);
		intent.putExtra(TITLE_KEY, getString(R.string.menu_help));
		showNewFragment(intent);
		showActionBarHelp();
	}

}
