/*
 * Entry screen of registration. Continue opens the name step when the user has already accepted
 * the terms, and the terms screen otherwise; each target carries its own title.
 */
package org.selmeno.mypath.signup;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.selmeno.mypath.R;
import org.selmeno.mypath.framework.ChoosewellFragment;
import org.selmeno.mypath.framework.ChoosewellUtils;
import org.selmeno.mypath.ui.RoundedButton;

public class LandingFragment extends ChoosewellFragment {

	@Override
	public void initializeFragment() {

	}

	@Override
	public void customizeLayout(final View layout) {		
		// Initialize Continue button
		RoundedButton btnContinue = (RoundedButton)layout.findViewById(R.id.btnLandingContinue);
		btnContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity activity = getActivity();
				Intent nextScreen = null;
				if(ChoosewellUtils.isUserAcceptedTerms(activity, getChoosewellActivity().getUserDbHelper())) {
					nextScreen = new Intent(activity, NameFragment.class);
				    nextScreen.putExtra(TITLE_KEY, getString(R.string.signupNameTitle));
				} else {
					nextScreen = new Intent(activity, TermsFragment.class);
				    nextScreen.putExtra(TITLE_KEY, getString(R.string.signupTermsTitle));
				}
				
				// Both branches pass the same flags that the terms screen uses when it opens the
				// name step. The name step is therefore shown the same way whichever screen leads
				// to it.
				showNewFragment(nextScreen, false, true);
			}
		});
	}

	@Override
	public int getFragmentLayout() {
		return R.layout.signup_landing;
	}

	@Override
	public String getTrackingName() {
		return "Registration Intro";
	}
}
