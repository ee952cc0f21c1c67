/*
 * Final registration step: it validates and saves the email address and the opt-in toggle, then
 * completes sign-up and opens the main drawer activity with the help flag set. Skip reaches the
 * same completion path without saving, so sign-up is marked complete either way.
 */
package org.selmeno.mypath.signup;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.selmeno.mypath.MainPlusMenuDrawerActivity;
import org.selmeno.mypath.R;
import org.selmeno.mypath.database.UserDatabaseHelper;
import org.selmeno.mypath.framework.ChoosewellActivity;
import org.selmeno.mypath.framework.ChoosewellFragment;
import org.selmeno.mypath.framework.ChoosewellUtils;
import org.selmeno.mypath.ui.RoundedButton;

public class EmailFragment extends ChoosewellFragment {

	@Override
	public void initializeFragment() {

	}

	@Override
	public void customizeLayout(final View layout) {
		final ChoosewellActivity activity = getChoosewellActivity();		
		
		RoundedButton btnSkip = (RoundedButton)layout.findViewById(R.id.btnEmailSkip);
		btnSkip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.trackEvent("Registration", "Skip", "Registration Profile 3");
				nextScreen();
			}
		});
		
		RoundedButton btnGetStarted = (RoundedButton)layout.findViewById(R.id.btnEmailGetStarted);
		btnGetStarted.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.trackEvent("Registration", "Next", "Registration Profile 3");
				
				UserDatabaseHelper userDbHelper = activity.getUserDbHelper();

				String email = getTextboxValue(layout, R.id.textboxEmail);
				// An invalid address saves neither the email nor the opt-in choice. The user stays
				// on this screen and sees a toast.
				if(ChoosewellUtils.isValidEmail(email)) {
					userDbHelper.setEmailAddress(email);

					boolean emailOptIn = getToggleValue(layout, R.id.toggleEmailOptin);
					userDbHelper.setEmailOptIn(emailOptIn);

					nextScreen();				
				} else {
					makeToast(R.string.validationEmail);
				}
			}
		});
		
		// Open the privacy policy link
		TextView privacyLink = (TextView)layout.findViewById(R.id.txtPrivacy);
		privacyLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The link target comes from a string resource, so it can differ per locale like
				// any other resource.
				getChoosewellActivity().openUri(getString(R.string.linkPrivacyPolicy));
			}
		});
	}

	/**
	 * It marks sign-up complete, closes the user database helper if one exists, and launches the
	 * main activity. It then finishes the sign-up activity so that Back does not return to
	 * registration.
	 */
	private void nextScreen() {
		ChoosewellUtils.completeSignup(getActivity().getApplicationContext());

        ChoosewellActivity activity = getChoosewellActivity();
        UserDatabaseHelper userDbHelper = activity.getUserDbHelper();
        if(userDbHelper != null) {
            userDbHelper.close();
        }

        // Start the main activity
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName(
                getActivity().getApplicationContext(),
                MainPlusMenuDrawerActivity.class.getName());
        // The help flag is set to true under the inherited SHOW_HELP key for the main activity to
        // read.
        intent.putExtra(SHOW_HELP, true);
        startActivity(intent);

        activity.finish();
	}
	
	@Override
	public int getFragmentLayout() {
		return R.layout.signup_email;
	}

	@Override
	public String getTrackingName() {
		return "Registration Profile 3";
	}
}
