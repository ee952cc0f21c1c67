/*
 * Robolectric tests of the main screen, through AppHost, on a signed-up profile. They cover the
 * Activities tab's user bar and category buttons, category lists and the gender, age and date
 * filters the static database applies with the user database. They also cover the activity detail
 * screen and logging an activity, which adds points and stacks medal and rank popups. The
 * remaining tests check medal requirements and rank thresholds, the history list that fills from
 * another thread, and the medals grid with its requirement screens.
 */
package org.selmeno.mypath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.selmeno.mypath.framework.ChoosewellActivity;
import org.selmeno.mypath.framework.ChoosewellUtils;
import org.selmeno.mypath.framework.values.Activity;
import org.selmeno.mypath.framework.values.Category;
import org.selmeno.mypath.framework.values.Medal;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final AppHost host = new AppHost();

    /**
     * Takes one extra day off so this year's birthday has surely passed, making the age exactly
     * years on any date the test runs.
     */
    private void setAge(int years) {
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -years);
        born.add(Calendar.DAY_OF_YEAR, -1);
        host.userDb().setDateOfBirth(born.getTime());
    }

    /**
     * Finds the dashboard button by its label, clicks it and idles so the category fragment is
     * shown. Fails when no button has that label.
     */
    private void openCategory(String name) {
        ViewGroup dashboard = host.view(R.id.categoryDashboard);
        for (int i = 0; i < dashboard.getChildCount(); i++) {
            Button b = (Button) dashboard.getChildAt(i);
            if (b.getText().toString().equals(name)) {
                b.performClick();
                host.idle();
                return;
            }
        }
        throw new AssertionError("no category " + name);
    }

    /**
     * Each adapter item is the list's cursor moved to row i, so the Name column is read from it
     * directly.
     */
    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Cursor row = (Cursor) adapter.getItem(i);
            names.add(row.getString(row.getColumnIndex("Name")));
        }
        return names;
    }

    private List<String> categoryNames(String categoryId) {
        List<String> names = new ArrayList<>();
        // Runs the same category query the list uses. try-with-resources closes the cursor even
        // when a read fails.
        try (Cursor c = host.staticDb().getCategoryCursor(categoryId, host.userDb())) {
            while (c.moveToNext())
                names.add(c.getString(c.getColumnIndex("Name")));
        }
        return names;
    }

    private void click(int listId, int position) {
        AdapterView<?> list = host.view(listId);
        // Passes the adapter's own id for the row, so the click handler gets the same id a real
        // tap would give.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        host.idle();
    }

    private void openActivity(String category, int position) {
        openCategory(category);
        click(android.R.id.list, position);
    }

    /** A view on the top fragment, where popups stack. */
    private TextView top(int id) {
        // Searching the top fragment's view finds the uppermost popup's field, even where a popup
        // below uses the same ids.
        return ((Fragment) ((ChoosewellActivity) host.current()).getTopFragment()).getView().findViewById(id);
    }

    @Test
    public void activitiesTabShowsTheUserBarAndOneButtonPerEnabledCategory() {
        host.launchSignedUp();
        // A fresh profile starts at the lowest rank with no medals or points, 100 points short of
        // the next rank.
        assertEquals("Beginner", host.text(R.id.userBarRankLabel));
        assertEquals("0", host.text(R.id.userBarMedalsLabel));
        assertEquals("0", host.text(R.id.userBarPointsLabel));
        assertEquals("100 points to your next rank", host.text(R.id.activitiesPointsToGo));

        ViewGroup dashboard = host.view(R.id.categoryDashboard);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < dashboard.getChildCount(); i++) {
            Button b = (Button) dashboard.getChildAt(i);
            labels.add(b.getText().toString());
            int iconWidth = (int) host.app.getResources().getDimension(R.dimen.category_button_icon_width);
            // Index 1 of getCompoundDrawables is the top drawable. Its width is expected to match
            // the category icon dimension.
            assertEquals(iconWidth, b.getCompoundDrawables()[1].getIntrinsicWidth());
            assertEquals(host.app.getResources().getColor(R.color.darkText), b.getCurrentTextColor());
        }
        // Only enabled categories get a button, in this order, with "All" last.
        assertEquals(List.of("Fitness", "Nutrition", "Mind & Rest", "Check-ups", "All"), labels);
    }

    @Test
    public void categoryListShowsItsVisibleActivitiesUnderTheCategoryBar() {
        host.launchSignedUp();
        openCategory("Fitness");
        assertEquals("Fitness", host.text(R.id.categoryLabel));
        assertEquals("0", host.text(R.id.categoryPoints));
        assertEquals(List.of("Take a 30-minute walk", "Take the stairs"),
                names(((ListView) host.view(android.R.id.list)).getAdapter()));

        // The category screen replaces the tab bar, so the Activities tab button is not in the
        // layout.
        assertNull(host.view(R.id.btnActivities));

        host.back(1);
        assertTrue(host.view(R.id.btnActivities).isShown());
        openCategory("All");
        assertEquals(List.of("Take a 30-minute walk", "Take the stairs", "Eat five servings of vegetables",
                "Drink eight glasses of water", "Clear sugary snacks from your pantry", "Meditate for 10 minutes",
                "Sleep eight hours", "Have a bone density scan"),
                names(((ListView) host.view(android.R.id.list)).getAdapter()));
        // Back on top, the all-categories list shows its own bar again.
        ChoosewellActivity activity = (ChoosewellActivity) host.current();
        // Removing the bar and then calling onTop checks that a list coming back on top rebuilds
        // its own category bar.
        activity.removeCategoryActionBar();
        activity.getTopFragment().onTop();
        assertEquals("All", host.text(R.id.categoryLabel));
    }

    @Test
    public void categoryFiltersFollowGenderAgeAndDates() {
        host.launchSignedUp();
        // With no gender or birth date set, only the bone density scan passes the check-up
        // filters.
        assertEquals(List.of("Have a bone density scan"), categoryNames("cat-checkups"));
        host.userDb().setGender("Male");
        setAge(30);
        // A 30-year-old man gets only the men's check-up. A 50-year-old woman gets the women's
        // check-up, and the scan returns.
        assertEquals(List.of("Book a men's health check-up"), categoryNames("cat-checkups"));
        host.userDb().setGender("Female");
        setAge(50);
        assertEquals(List.of("Book a women's health check-up", "Have a bone density scan"),
                categoryNames("cat-checkups"));
        // The same filters as a list of activities, in display order or by name for all.
        for (String id : new String[] {"cat-checkups", Category.ALL}) {
            List<String> listed = new ArrayList<>();
            for (Activity a : host.staticDb().getActivities(id, host.userDb()))
                listed.add(a.getName());
            List<String> expected = categoryNames(id);
            // For "All", getActivities is expected to sort by name, so the cursor's names are put
            // in natural string order to compare.
            if (id.equals(Category.ALL))
                expected.sort(null);
            assertEquals(expected, listed);
        }
        // The pantry activity runs until 2099; the New Year run ended in 2010.
        assertTrue(categoryNames("cat-nutrition").contains("Clear sugary snacks from your pantry"));
        assertFalse(categoryNames("cat-fitness").contains("New Year's resolution run"));
    }

    @Test
    public void activityDetailShowsTheActivityItsTipItsLinkAndTheAd() {
        host.launchSignedUp();
        openActivity("Fitness", 0);
        assertEquals("Take a 30-minute walk", host.text(R.id.activityLabel));
        // The walk is worth 10 points; the logging test below relies on this.
        assertEquals("+10", host.text(R.id.activityPoints));
        assertEquals("You have done this 0 times", host.text(R.id.activityFrequency));
        assertTrue(host.text(R.id.activityDidYouKnow).startsWith("Thirty minutes"));
        ViewGroup container = host.view(R.id.activityContainer);
        // The ad view is added as the last child of the detail container.
        assertTrue(container.getChildAt(container.getChildCount() - 1) instanceof AdView);
        host.tap(R.id.activityLearnMore);
        assertEquals("https://mypath.example/learn/walking",
                shadowOf(host.app).getNextStartedActivity().getData().toString());

        host.back(1);
        // Back returns to the Fitness list, where row 1 is the stairs, an activity with no tip, so
        // its tip container is GONE.
        click(android.R.id.list, 1);
        assertEquals("Take the stairs", host.text(R.id.activityLabel));
        assertEquals(View.GONE, host.view(R.id.didYouKnowContainer).getVisibility());

        // Two backs leave the activity and then the category, returning to the dashboard.
        host.back(2);
        openActivity("Nutrition", 0);
        // An activity with no link hides its learn-more button.
        assertEquals(View.GONE, host.view(R.id.activityLearnMore).getVisibility());
    }

    @Test
    public void loggingAddsPointsAndShowsMedalAndRankPopups() {
        host.launchSignedUp();
        // 85 points plus the walk's 10 plus the First Steps medal's 20 makes 115, which crosses
        // the Walker threshold of 100. Both a medal popup and a rank popup therefore open.
        ChoosewellUtils.addPointsToTotal(host.app, 85);
        openActivity("Fitness", 0);
        host.tap(R.id.btnLogThis);

        host.assertToast(R.string.activityLogged);
        assertEquals("You have done this 1 times", host.text(R.id.activityFrequency));
        // 85 + 10 for the walk + 20 for the First Steps medal
        assertEquals(115, ChoosewellUtils.getTotalPoints(host.app));
        assertEquals("115", host.text(R.id.categoryPoints));

        // The rank popup is on top of the medal popup; back closes it first.
        assertEquals("Walker", "" + top(R.id.popupHeading).getText());
        // The rank popup shows the rank's threshold with a plus sign.
        assertEquals("100+", "" + top(R.id.popupPoints).getText());
        top(R.id.btnPopupShare).performClick();
        Intent share = shadowOf(host.app).getNextStartedActivity();
        assertEquals("I just reached the rank of Walker on My Path!", share.getStringExtra(Intent.EXTRA_TEXT));
        // Back closes only the top popup, leaving the medal popup underneath.
        host.back(1);
        assertEquals("First Steps", "" + top(R.id.popupHeading).getText());
        top(R.id.btnPopupClose).performClick();
        host.idle();
        assertNull(host.view(R.id.popupHeading));
        assertEquals("Take a 30-minute walk", host.text(R.id.activityLabel));

        // A medal is awarded once only.
        host.tap(R.id.btnLogThis);
        assertNull(host.view(R.id.popupHeading));
        assertEquals(125, ChoosewellUtils.getTotalPoints(host.app));
        assertEquals(1, host.userDb().getMedalsCount());
    }

    @Test
    public void medalNeedsEveryRequirementAndRanksFollowThePoints() {
        host.launchSignedUp();
        Supplier<List<String>> newMedals = () -> {
            List<String> names = new ArrayList<>();
            for (Medal m : host.staticDb().getNewMedals(host.app, host.userDb()))
                names.add(m.getName());
            return names;
        };
        // After two vegetable logs and two water logs no medal is due. The third water log earns
        // Balanced Plate, so a medal waits until every one of its requirements is met.
        for (String id : new String[] {"act-veggies", "act-veggies", "act-water", "act-water"})
            host.userDb().logActivity(host.app, host.staticDb().getActivity(id, host.userDb()));
        assertEquals(List.of(), newMedals.get());
        host.userDb().logActivity(host.app, host.staticDb().getActivity("act-water", host.userDb()));
        assertEquals(List.of("Balanced Plate"), newMedals.get());

        host.userDb().setGender("Male");
        List<String> all = new ArrayList<>();
        // A male profile's medal list adds the men's medal at the end.
        for (Medal m : host.staticDb().getAllMedals(host.app, "Male"))
            all.add(m.getName());
        assertEquals(List.of("First Steps", "Stair Master", "Balanced Plate", "Well Rested", "Men's Health Hero"), all);

        // Rank bounds are inclusive at the threshold: 99 is still Beginner, and 100 is Walker with
        // Runner next. At 500 there is no next rank, and calculatePointsToGo then returns -1.
        assertEquals("Beginner", host.staticDb().getCurrentRank(99).getName());
        assertEquals("Walker", host.staticDb().getNextRank(99).getName());
        assertEquals("Walker", host.staticDb().getCurrentRank(100).getName());
        assertEquals("Runner", host.staticDb().getNextRank(100).getName());
        assertNull(host.staticDb().getNextRank(500));
        assertEquals(-1L, ChoosewellUtils.calculatePointsToGo(500, null));
    }

    @Test
    public void historyListsLoggedActivitiesAndOpensThemUnderTheirCategory() {
        host.launchSignedUp();
        host.tap(R.id.btnHistory);
        // An empty history shows its empty message and an arrow meant to point at the Activities
        // tab.
        assertEquals(View.VISIBLE, host.view(R.id.historyEmptyContainer).getVisibility());
        assertEquals(View.VISIBLE, host.view(R.id.arrowContainer).getVisibility());
        // The arrow's middle lies over the Activities tab button.
        int[] arrow = new int[2], button = new int[2];
        View arrowContainer = host.view(R.id.arrowContainer), activities = host.view(R.id.btnActivities);
        arrowContainer.getLocationOnScreen(arrow);
        activities.getLocationOnScreen(button);
        // The arrow's horizontal middle must fall strictly inside the tab button's bounds.
        int middle = arrow[0] + arrowContainer.getWidth() / 2;
        assertTrue(middle > button[0] && middle < button[0] + activities.getWidth());

        host.tap(R.id.btnActivities);
        openActivity("Nutrition", 1);
        host.tap(R.id.btnLogThis);
        host.back(2);
        host.tap(R.id.btnHistory);
        ListView list = host.view(android.R.id.list);
        // The history list fills from a load on another thread, so the test waits until the
        // adapter holds the one logged row.
        host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, host.view(R.id.historyListContainer).getVisibility());
        assertEquals(List.of("Drink eight glasses of water"), names(list.getAdapter()));

        click(android.R.id.list, 0);
        assertEquals("Drink eight glasses of water", host.text(R.id.activityLabel));
        // Opening a logged activity from history shows it under its own category's bar, Nutrition
        // here.
        assertEquals("Nutrition", host.text(R.id.categoryLabel));
    }

    @Test
    public void medalsTabMarksEarnedMedalsAndOpensTheirRequirements() {
        host.launchSignedUp();
        host.tap(R.id.btnMedals);
        AdapterView<?> grid = host.view(R.id.medalGrid);
        // With no gender set the grid shows four medals, one fewer than the five listed for a male
        // profile. The message stays hidden until a medal is earned.
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals(View.GONE, host.view(R.id.medalMessage).getVisibility());

        // Five stair logs meet the requirement, and the medal row is inserted directly. Leaving
        // the tab and coming back rebuilds the grid with that medal.
        for (int i = 0; i < 5; i++)
            host.userDb().logActivity(host.app, host.staticDb().getActivity("act-stairs", host.userDb()));
        host.userDb().insertMedal("medal-stair-master");
        host.tap(R.id.btnActivities);
        host.tap(R.id.btnMedals);
        grid = host.view(R.id.medalGrid);
        assertEquals("You have earned 1 medal.", host.text(R.id.medalMessage));
        View stairs = grid.getAdapter().getView(1, null, grid);
        // An earned medal shows its back view at its grid position (1 for Stair Master), while an
        // unearned one keeps it GONE.
        assertEquals(View.VISIBLE, stairs.findViewById(R.id.medalBack).getVisibility());
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals(View.GONE, first.findViewById(R.id.medalBack).getVisibility());

        click(R.id.medalGrid, 1);
        assertEquals("Stair Master", host.text(R.id.medalHeading));
        ViewGroup rows = host.view(R.id.medalRequirementsContainer);
        assertEquals(1, rows.getChildCount());
        // After five logs the label reads 3/3, so the count shown stops at the number the
        // requirement needs.
        assertEquals("3/3", ((TextView) rows.getChildAt(0).findViewById(R.id.rowMedalRequirementLabel)).getText().toString());
        // Tapping a requirement row opens the activity it asks for.
        rows.getChildAt(0).performClick();
        host.idle();
        assertEquals("Take the stairs", host.text(R.id.activityLabel));

        host.back(2);
        host.userDb().insertMedal("medal-first-steps");
        host.tap(R.id.btnMedals);
        // A second earned medal switches the message to the plural form.
        assertEquals("You have earned 2 medals.", host.text(R.id.medalMessage));
    }
}
