/*
 * Second registration step: it collects the birth date and postal code, validates both, saves them
 * through the user database helper and moves on to the email step. Skip moves on without saving
 * anything. The heading is built from a title string followed by the active profile's first name.
 */
package org.selmeno.mypath.signup;

import android.content.Intent;
import android.view.View;

import java.util.Date;

import org.selmeno.mypath.R;
import org.selmeno.mypath.database.UserDatabaseHelper;
import org.selmeno.mypath.framework.ChoosewellActivity;
import org.selmeno.mypath.framework.ChoosewellFragment;
import org.selmeno.mypath.framework.ChoosewellUtils;
import org.selmeno.mypath.ui.DateSelector;
import org.selmeno.mypath.ui.RoundedButton;
import org.selmeno.mypath.ui.TextHeading;

public class DobZipFragment extends ChoosewellFragment {

	@Override
	public void initializeFragment() {

	}

	@Override
	public void customizeLayout(final View layout) {
		final ChoosewellActivity activity = getChoosewellActivity();		
		
		RoundedButton btnSkip = (RoundedButton)layout.findViewById(R.id.btnDobZipSkip);
		btnSkip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.trackEvent("Registration", "Skip", "Registration Profile 2");
				nextScreen();
			}
		});
		
		// Fetched once when the layout is customized and captured by the Next handler below, which
		// writes both values through it.
		final UserDatabaseHelper userDbHelper = activity.getUserDbHelper();

		RoundedButton btnNext = (RoundedButton)layout.findViewById(R.id.btnDobZipNext);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.trackEvent("Registration", "Next", "Registration Profile 2");
				
				Date birthDate = getDateSelectorValue(layout, R.id.dateSelectorBirth);
				boolean validDate = ChoosewellUtils.isValidBirthDate(birthDate);
				
				String zip = getTextboxValue(layout, R.id.textboxZipCode);
				boolean validZip = ChoosewellUtils.isValidZip(zip);
				
				// Values are saved only when both pass, so a valid zip is never stored alongside a
				// bad date. On failure a single toast is shown and the birth date is checked
				// first, so an invalid zip is reported only once the date is valid.
				if(validDate && validZip) {
					userDbHelper.setDateOfBirth(birthDate);
					userDbHelper.setPostalCode(zip);
					
				    nextScreen();
				} else {
					if(!validDate) {
						makeToast(R.string.validationBirthDate);
					} else if(!validZip) {
						makeToast(R.string.validationZip);
					}
				}
			}
		});
		
		DateSelector dob = (DateSelector)layout.findViewById(R.id.dateSelectorBirth);
		dob.setActivity(activity);
		
		// Update header with the user's first name
		TextHeading heading = (TextHeading)layout.findViewById(R.id.signupDobZipHeading);
		String headingTitle = getString(R.string.signupDobZipTitle);
		String firstName = userDbHelper.getActiveProfile().getFirstName();
		// A null or empty first name leaves just the title and a period. Otherwise the name
		// follows a space, so title T and name Ann give "T Ann.".
		if(firstName != null && firstName.length() > 0) {
			headingTitle += " " + firstName;
		}
		headingTitle += ".";
		heading.setText(headingTitle);
	}

	private void nextScreen() {
		Intent nextScreen = new Intent();
		// The flow runs from the name step to this step and then to the email step. The title
		// extra travels with the intent to the next fragment.
		nextScreen.setClass(getActivity(), EmailFragment.class);
		nextScreen.putExtra(TITLE_KEY, getString(R.string.signupEmailTitle));
		showNewFragment(nextScreen);		
	}
	
	@Override
	public int getFragmentLayout() {
		return R.layout.signup_dob_zip;
	}

	@Override
	public String getTrackingName() {
		return "Registration Profile 2";
	}
}
