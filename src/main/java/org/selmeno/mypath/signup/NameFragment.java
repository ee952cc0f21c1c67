/*
 * First profile step: it saves the first name, last name and gender from the form, then opens the
 * birth date and postal code step. Skip goes there without saving. No value is checked before it
 * is written.
 */
package org.selmeno.mypath.signup;

import android.content.Intent;
import android.view.View;

import org.selmeno.mypath.R;
import org.selmeno.mypath.database.UserDatabaseHelper;
import org.selmeno.mypath.framework.ChoosewellActivity;
import org.selmeno.mypath.framework.ChoosewellFragment;
import org.selmeno.mypath.ui.Dropdown;
import org.selmeno.mypath.ui.RoundedButton;

public class NameFragment extends ChoosewellFragment {

	@Override
	public void initializeFragment() {

	}

	@Override
	public void customizeLayout(final View layout) {
		final ChoosewellActivity activity = getChoosewellActivity();		
		
		RoundedButton btnSkip = (RoundedButton)layout.findViewById(R.id.btnNameSkip);
		btnSkip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.trackEvent("Registration", "Skip", "Registration Profile 1");
				nextScreen();
			}
		});
		
		RoundedButton btnNext = (RoundedButton)layout.findViewById(R.id.btnNameNext);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.trackEvent("Registration", "Next", "Registration Profile 1");
				
				UserDatabaseHelper userDbHelper = activity.getUserDbHelper();
				
				String firstName = getTextboxValue(layout, R.id.textboxFirstName);
				// Each field is written through the helper straight away, in order, before moving
				// on.
				userDbHelper.setFirstName(firstName);

				String lastName = getTextboxValue(layout, R.id.textboxLastName);
				userDbHelper.setLastName(lastName);
				
				String gender = getDropdownValue(layout, R.id.dropdownGender);
				// When the selection equals the signupNameGender string, an empty gender is stored
				// instead of that label. Any other choice is stored as selected.
				if(getString(R.string.signupNameGender).equals(gender)) {
					userDbHelper.setGender("");
				} else {
					userDbHelper.setGender(gender);
				}
				
				nextScreen();
			}
		});
		
		Dropdown dropdownGender = (Dropdown)layout.findViewById(R.id.dropdownGender);
		// The gender choices are filled in by the activity, so the values compared in the Next
		// handler come from that setup.
		getChoosewellActivity().setupGenderDropdown(dropdownGender);
	}

	private void nextScreen() {
		Intent nextScreen = new Intent();
        // The next step is the birth date and postal code fragment, titled with its own heading
        // string.
        nextScreen.setClass(getActivity(), DobZipFragment.class);
        nextScreen.putExtra(TITLE_KEY, getString(R.string.signupDobZipTitle));
		showNewFragment(nextScreen);	
	}
	
	@Override
	public int getFragmentLayout() {
		return R.layout.signup_name;
	}

	@Override
	public String getTrackingName() {
		return "Registration Profile 1";
	}
}
