/*
 * Checks where startup lands and what each signup step stores or refuses, driving the screens
 * through AppHost. Launching with no data opens the landing step, and after the terms are accepted
 * a relaunch resumes at the name step. A completed signup opens the main screen, which shows the
 * activity named in the intent. The full flow must leave every entered field in the active
 * UserProfile. Invalid entries raise a toast, and skipping a step stores none of its fields.
 */
package org.selmeno.mypath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.selmeno.mypath.framework.ChoosewellUtils;
import org.selmeno.mypath.framework.IChoosewellBase;
import org.selmeno.mypath.framework.values.UserProfile;

@RunWith(RobolectricTestRunner.class)
public class StartAndSignupTest {
    private final AppHost host = new AppHost();

    /**
     * Reads the active profile from the user database on each call, so each check sees what is
     * stored at that moment.
     */
    private UserProfile profile() {
        return host.userDb().getActiveProfile();
    }

    private void acceptTerms() {
        host.tap(R.id.btnLandingContinue);
        host.tap(R.id.checkboxTerms);
        host.tap(R.id.btnTermsContinue);
    }

    @Test
    public void startOpensSignupUntilItIsCompleteThenTheMainScreen() {
        assertTrue(host.launch() instanceof SignupActivity);
        assertNotNull(host.view(R.id.btnLandingContinue));

        // A user who accepted the current terms resumes at the name step.
        acceptTerms();
        assertTrue(host.launch() instanceof SignupActivity);
        assertNotNull(host.view(R.id.textboxFirstName));

        // Marks signup done without the screens, so the next launch goes straight to the main
        // screen.
        ChoosewellUtils.completeSignup(host.app);
        Intent intent = new Intent(host.app, StartupActivity.class).putExtra(IChoosewellBase.ACTIVITY_ID, "act-walk");
        assertTrue(host.launch(intent) instanceof MainPlusMenuDrawerActivity);
        assertEquals("Take a 30-minute walk", host.text(R.id.activityLabel));
    }

    @Test
    public void signupStoresTheProfileAndOpensTheMainScreenWithHelp() {
        host.launch();
        host.tap(R.id.btnLandingContinue);
        assertTrue(host.text(R.id.txtTerms).contains("Terms of use"));
        host.tap(R.id.checkboxTerms);
        host.tap(R.id.btnTermsContinue);

        host.type(R.id.textboxFirstName, "Ann");
        host.type(R.id.textboxLastName, "Lee");
        ((Spinner) host.view(R.id.dropdownGender)).setSelection(2);
        host.tap(R.id.btnNameNext);

        assertEquals("Nice to meet you Ann.", host.text(R.id.signupDobZipHeading));
        // Calendar.MAY is month 4; only the year is checked later.
        host.pickDate(R.id.dateSelectorBirth, 1990, Calendar.MAY, 17);
        host.type(R.id.textboxZipCode, "53201");
        host.tap(R.id.btnDobZipNext);

        host.type(R.id.textboxEmail, "ann@example.com");
        // Turns the opt-in on, which isEmailOptIn confirms below.
        host.tap(R.id.toggleEmailOptin);
        host.tap(R.id.btnEmailGetStarted);

        assertTrue(host.current() instanceof MainPlusMenuDrawerActivity);
        assertTrue(ChoosewellUtils.isUserSignedUp(host.app));
        UserProfile p = profile();
        assertEquals("Ann Lee", p.getFullName());
        assertEquals("Female", p.getGender());
        assertEquals("53201", p.getPostalCode());
        assertEquals("ann@example.com", p.getEmail());
        assertTrue(p.isEmailOptIn());
        assertEquals(1, p.getTermsVersion());
        Calendar born = Calendar.getInstance();
        born.setTime(p.getBirthDate());
        assertEquals(1990, born.get(Calendar.YEAR));

        // The first main screen after signup shows the help overlay until its continue button is
        // tapped.
        assertEquals(View.VISIBLE, host.view(R.id.helpActivities).getVisibility());
        host.tap(R.id.btnHelpContinue);
        assertEquals(View.GONE, host.view(R.id.helpActivities).getVisibility());
    }

    @Test
    public void signupStepsRefuseInvalidEntriesAndSkipStoresNothing() {
        host.launch();
        host.tap(R.id.btnLandingContinue);
        // Continuing without the checkbox is refused with a toast.
        host.tap(R.id.btnTermsContinue);
        host.assertToast(R.string.singupTermsMustAccept);
        host.tap(R.id.checkboxTerms);
        host.tap(R.id.btnTermsContinue);
        host.tap(R.id.btnNameSkip);

        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);
        // A birth date in the next year is refused.
        host.pickDate(R.id.dateSelectorBirth, nextYear.get(Calendar.YEAR), Calendar.JANUARY, 1);
        host.type(R.id.textboxZipCode, "53201");
        host.tap(R.id.btnDobZipNext);
        host.assertToast(R.string.validationBirthDate);
        host.pickDate(R.id.dateSelectorBirth, 1980, Calendar.JANUARY, 1);
        // Four digits are refused, and the valid 1980 date picked with them is not stored either,
        // as the null birth date at the end shows.
        host.type(R.id.textboxZipCode, "5320");
        host.tap(R.id.btnDobZipNext);
        host.assertToast(R.string.validationZip);
        assertNull(profile().getPostalCode());
        host.tap(R.id.btnDobZipSkip);

        host.type(R.id.textboxEmail, "not-an-email");
        host.tap(R.id.btnEmailGetStarted);
        host.assertToast(R.string.validationEmail);
        host.tap(R.id.txtPrivacy);
        // Tapping the privacy text starts a view of the policy link from resources.
        assertEquals(host.app.getString(R.string.linkPrivacyPolicy),
                shadowOf(host.app).getNextStartedActivity().getData().toString());
        host.tap(R.id.btnEmailSkip);

        // Signup still completes, but with email and birth date left null.
        assertTrue(host.current() instanceof MainPlusMenuDrawerActivity);
        assertNull(profile().getEmail());
        assertNull(profile().getBirthDate());
    }
}
