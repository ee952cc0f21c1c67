/*
 * Robolectric tests of the main screen's side drawer, driven through AppHost from a signed-up
 * launch. The tests open and close the drawer with the home button, the menu key and back, and
 * check that its entries switch tabs or start outside screens. They also cover the rank screen's
 * progress figures and the profile screen, which saves each field as it changes and validates the
 * fields when back is pressed.
 */
package org.selmeno.mypath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.time.Duration;
import java.util.Calendar;

import net.simonvt.menudrawer.MenuDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.selmeno.mypath.framework.ChoosewellUtils;
import org.selmeno.mypath.framework.values.UserProfile;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own host and
     * service binding.
     */
    private final AppHost host = new AppHost();

    private MainPlusMenuDrawerActivity activity() {
        return (MainPlusMenuDrawerActivity) host.current();
    }

    private void home() {
        // Clicks the action bar's home item, the same path a tap on the app icon takes.
        shadowOf(activity()).clickMenuItem(android.R.id.home);
        settle();
    }

    private void settle() {
        // Advances the paused main looper by two seconds, so the drawer's open or close animation
        // ends before its state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void homeMenuKeyAndBackOpenAndCloseTheDrawer() {
        host.launchSignedUp();
        home();
        assertEquals(MenuDrawer.STATE_OPEN, activity().mDrawer.getDrawerState());
        activity().onBackPressed();
        settle();
        assertEquals(MenuDrawer.STATE_CLOSED, activity().mDrawer.getDrawerState());
        // Only the key-up event is sent, and that alone is expected to toggle the drawer.
        activity().onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        settle();
        assertEquals(MenuDrawer.STATE_OPEN, activity().mDrawer.getDrawerState());
        // Choosing an entry also shuts the drawer.
        host.tap(R.id.drawer_activities);
        settle();
        assertEquals(MenuDrawer.STATE_CLOSED, activity().mDrawer.getDrawerState());

        // In a category the home button is back and the menu key leaves the drawer shut.
        ((android.view.ViewGroup) host.view(R.id.categoryDashboard)).getChildAt(0).performClick();
        // Runs the pending fragment change that opens the category.
        host.idle();
        activity().onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        settle();
        assertEquals(MenuDrawer.STATE_CLOSED, activity().mDrawer.getDrawerState());
        // Inside a category, home goes back to the dashboard instead of opening the drawer.
        home();
        assertEquals(MenuDrawer.STATE_CLOSED, activity().mDrawer.getDrawerState());
        assertTrue(host.view(R.id.categoryDashboard).isShown());
    }

    @Test
    public void drawerEntriesSwitchTabsAndOpenTheirScreens() {
        host.launchSignedUp();
        host.tap(R.id.drawer_reminders);
        assertTrue(host.view(R.id.remindersEmptyContainer).isShown());
        // The selected tab's button switches to its dark icon.
        assertEquals(R.drawable.icon_nav_big_reminders_dark,
                shadowOf(((android.widget.ImageButton) host.view(R.id.btnReminders)).getDrawable()).getCreatedFromResId());
        host.tap(R.id.drawer_history);
        assertTrue(host.view(R.id.historyEmptyContainer).isShown());
        host.tap(R.id.drawer_medals);
        assertTrue(host.view(R.id.medalGrid).isShown());
        host.tap(R.id.drawer_activities);
        assertTrue(host.view(R.id.categoryDashboard).isShown());

        host.tap(R.id.drawer_privacy);
        // The privacy entry starts a browser intent whose data is the string resource.
        // AppHost.follow starts only this app's own activities, so outside intents stay queued,
        // and getNextStartedActivity takes them off in order.
        assertEquals(host.app.getString(R.string.linkPrivacyPolicy),
                shadowOf(host.app).getNextStartedActivity().getDataString());
        host.tap(R.id.drawer_feedback);
        // The feedback entry starts a mailto intent with the subject URL-encoded and an empty
        // body.
        assertEquals("mailto:feedback@mypath.example?subject=My%20Path%20feedback&body=",
                shadowOf(host.app).getNextStartedActivity().getDataString());
        host.tap(R.id.drawer_help);
        assertEquals(View.VISIBLE, host.view(R.id.helpMedals).getVisibility());
        // Dismisses the help overlay so the drawer steps that follow can be tapped.
        host.tap(R.id.btnHelpContinue);

        assertEquals("Version 1.0", host.text(R.id.drawer_version));
        host.tap(R.id.drawer_version);
        // Tapping the version entry shows debug text that begins with the active profile's id.
        assertTrue(host.text(R.id.debugTextView).startsWith("UUID: " + ChoosewellUtils.getActiveProfileId(host.app)));
    }

    @Test
    public void rankScreenShowsProgressBetweenTheRanksPoints() {
        host.launchSignedUp();
        host.userDb().setFirstName("Ann");
        host.userDb().setLastName("Lee");
        // 175 points lands between the Walker rank, shown as 100, and the next rank, shown as 249.
        ChoosewellUtils.addPointsToTotal(host.app, 175);
        host.tap(R.id.drawer_rank);
        assertEquals("Ann Lee", host.text(R.id.rankHeading));
        assertEquals("Walker", host.text(R.id.rankLabel));
        assertEquals("You are on your way. Keep it up!", host.text(R.id.rankDescription));
        assertEquals("100", host.text(R.id.currentPoints));
        assertEquals("249", host.text(R.id.nextRankPoints));
        assertEquals("75 points to your next rank", host.text(R.id.rankPointsToGo));
        // The bar's weight is the 75 points still to go over the 149 points between the two shown
        // bounds (249 − 100).
        assertEquals(75f / 149f, ((LinearLayout.LayoutParams) host.view(R.id.rankGreenBar).getLayoutParams()).weight, 0.001f);
        assertEquals(View.VISIBLE, host.view(R.id.nextRankIcon).getVisibility());

        activity().onBackPressed();
        host.idle();
        // 575 points in total reaches the top rank. With no next rank, the points-to-go text is
        // GONE, while the next icon is INVISIBLE so it still keeps its space.
        ChoosewellUtils.addPointsToTotal(host.app, 400);
        host.tap(R.id.drawer_rank);
        assertEquals("Champion", host.text(R.id.rankLabel));
        assertEquals(View.GONE, host.view(R.id.rankPointsToGo).getVisibility());
        assertEquals(View.INVISIBLE, host.view(R.id.nextRankIcon).getVisibility());
    }

    @Test
    public void profileSavesEachChangeAndBackValidatesTheFields() {
        host.launchSignedUp();
        host.userDb().setFirstName("Ann");
        host.userDb().setPostalCode("53201");
        // Cleared first so the test can see that saving a field sets the flag to send the profile
        // to the server again.
        ChoosewellUtils.setSendProfileToServer(host.app, false);
        host.tap(R.id.drawer_profile);
        assertEquals("Ann", host.text(R.id.profileFirstName));
        assertEquals("53201", host.text(R.id.profileZipCode));

        host.type(R.id.profileLastName, "Lee");
        View lastName = host.view(R.id.profileLastName);
        // A field saves when it loses focus, so the focus listener is called directly with
        // hasFocus false.
        lastName.getOnFocusChangeListener().onFocusChange(lastName, false);
        assertEquals("Lee", host.userDb().getActiveProfile().getLastName());
        assertTrue(ChoosewellUtils.isSendProfileToServer(host.app));

        ((Spinner) host.view(R.id.profileGender)).setSelection(1);
        host.idle();
        assertEquals("Male", host.userDb().getActiveProfile().getGender());

        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);
        // A birth date next year is refused: a toast shows, the field is cleared and no date is
        // stored.
        host.pickDate(R.id.profileBirth, nextYear.get(Calendar.YEAR), Calendar.MARCH, 3);
        host.assertToast(R.string.validationBirthDate);
        assertEquals("", host.text(R.id.profileBirth));
        assertNull(host.userDb().getActiveProfile().getBirthDate());
        host.pickDate(R.id.profileBirth, 1985, Calendar.MARCH, 3);
        assertTrue(host.userDb().getActiveProfile().getBirthDate() != null);

        host.type(R.id.profileEmail, "ann@");
        // Back checks the fields before leaving. A bad email keeps the screen open and shows the
        // email toast.
        activity().onBackPressed();
        host.assertToast(R.string.validationEmail);
        host.type(R.id.profileEmail, "ann@example.com");
        host.type(R.id.profileZipCode, "532");
        // With the email now valid, the short postal code is the field that fails next.
        activity().onBackPressed();
        host.assertToast(R.string.validationZip);
        assertTrue(host.view(R.id.profileZipCode).isShown());

        host.type(R.id.profileZipCode, "60601");
        activity().onBackPressed();
        host.idle();
        // Once every field is valid, back closes the profile, so its views are gone and the
        // entered values are stored.
        assertNull(host.view(R.id.profileZipCode));
        UserProfile p = host.userDb().getActiveProfile();
        assertEquals("ann@example.com", p.getEmail());
        assertEquals("60601", p.getPostalCode());
    }
}
