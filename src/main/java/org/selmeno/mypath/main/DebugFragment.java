/*
 * Shows the active user profile's stored fields as plain text for debugging, or a fixed message
 * when no profile is active.
 */
package org.selmeno.mypath.main;

import android.view.View;
import android.widget.TextView;

import org.selmeno.mypath.R;
import org.selmeno.mypath.framework.ChoosewellFragment;
import org.selmeno.mypath.framework.values.UserProfile;

public class DebugFragment extends ChoosewellFragment {

	@Override
	public int getFragmentLayout() {
		return R.layout.debug;
	}

	/**
	 * There is nothing to prepare here, because customizeLayout reads the profile directly from
	 * the user database.
	 */
	@Override
	public void initializeFragment() {
		// Do nothing
	}

	@Override
	public void customizeLayout(View layout) {
		TextView tv = (TextView)layout.findViewById(R.id.debugTextView);
		UserProfile profile = getChoosewellActivity().getUserDbHelper().getActiveProfile();

		// getActiveProfile can return null, and that case gets its own message instead of the
		// field dump.
		if (profile == null) {
			tv.setText("Active UserProfile is null");
		} else {
			// Dump the fields of the active profile.
			String profileContents = "UUID: " 					+ profile.getUuid() + 
									 "\n\nFirstName: " 		+ profile.getFirstName() +
									 "\n\nLastName: "			+ profile.getLastName() +
									 "\n\nGender: "				+ profile.getGender() +
									 "\n\nPostalCode: "			+ profile.getPostalCode() +
									 
									 "\n\nEmailAddress: "		+ profile.getEmail() +
									 "\n\nEmailOptIn: "			+ profile.isEmailOptIn() +
									 
									 "\n\nTOSVersion: "			+ profile.getTermsVersion() +
									 "\n\nTOSAcceptedOn: "		+ getShortDate(profile.getTermsAcceptedDate()) +
									 
									 "\n\nBirthDate: "			+ getShortDate(profile.getBirthDate()) +
									 
									 "\n\nCreatedOn: "			+ getShortDate(profile.getCreatedDate()) +
									 "\n\nModifiedOn: "			+ getShortDate(profile.getModifiedDate()) +
									 "\n\nSynchronizedOn: "		+ getShortDate(profile.getSynchronizedDate()) +
									 "\n\n";

			// Each field is separated by blank lines; dates go through the inherited getShortDate,
			// and other values use their string form.
			tv.setText(profileContents);
		}
	}

	@Override
	public String getTrackingName() {
		return "Debug";
	}
}
