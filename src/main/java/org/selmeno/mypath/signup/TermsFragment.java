/*
 * Shows the terms text and records acceptance. The text is loaded from an asset named after the
 * device language, falls back to the English file, and is rendered as HTML. Continue requires the
 * checkbox to be ticked; it then stores the current terms version. A user who already finished
 * sign-up goes straight to the main activity, while others continue to the name step. The static
 * helpers read an asset or a stream fully into a string.
 */
package org.selmeno.mypath.signup;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.selmeno.mypath.MainPlusMenuDrawerActivity;
import org.selmeno.mypath.R;
import org.selmeno.mypath.database.UserDatabaseHelper;
import org.selmeno.mypath.framework.ChoosewellActivity;
import org.selmeno.mypath.framework.ChoosewellFragment;
import org.selmeno.mypath.framework.ChoosewellUtils;
import org.selmeno.mypath.ui.Checkbox;
import org.selmeno.mypath.ui.RoundedButton;

public class TermsFragment extends ChoosewellFragment {

	@Override
	public void initializeFragment() {

	}

	@Override
	public void customizeLayout(final View layout) {
		final ChoosewellActivity activity = getChoosewellActivity();
		
		// Read text file
		Configuration configuration = getResources().getConfiguration();
		Locale currentLocale = configuration.locale;
		String localeCode = currentLocale.getLanguage();
		
		// For example, a device language of fr looks for terms-fr.txt. If that asset cannot be
		// opened the result is null, and terms-en.txt is read instead.
		String termsText = readTextFromAssetFileNamed(activity, "terms-" + localeCode + ".txt");
		if(termsText == null) {
			termsText = readTextFromAssetFileNamed(activity, "terms-en.txt");
		}
		
		// Need to use Html.fromHtml to preserve formatting
		TextView termsTextView = (TextView)layout.findViewById(R.id.txtTerms);
		termsTextView.setText(Html.fromHtml(termsText));
		
		// Initialize Continue button
		RoundedButton btnContinue = (RoundedButton)layout.findViewById(R.id.btnTermsContinue);
		btnContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checkbox is looked up on the activity rather than on the layout passed in.
				Checkbox optin = (Checkbox)activity.findViewById(R.id.checkboxTerms);
				
				if(!optin.isChecked()) {
					makeToast(R.string.singupTermsMustAccept);
				} else {
					Context ctx = activity.getApplicationContext();
					
					UserDatabaseHelper userDbHelper = getChoosewellActivity().getUserDbHelper();
					// Acceptance is stored with the version returned for the application context.
					// The landing screen later checks acceptance through isUserAcceptedTerms.
					userDbHelper.acceptTerms(ChoosewellUtils.getTermsVersion(ctx));
										
					// Check if the user has completed sign up
					if(ChoosewellUtils.isUserSignedUp(ctx)) {
						// Assume they went away after accepting terms
						activity.openActivityView(MainPlusMenuDrawerActivity.class);
			            // Finishing this activity keeps the terms screen off the back stack once
			            // the main activity is open.
			            activity.finish();
					} else {
						// Show the next screen
						Intent nextScreen = new Intent(activity, NameFragment.class);
					    nextScreen.putExtra(TITLE_KEY, getString(R.string.signupNameTitle));
						showNewFragment(nextScreen, false, true);
					}
				}
			}
		});
	}

	@Override
	public int getFragmentLayout() {
		return R.layout.signup_terms;
	}

	public static String readTextFromAssetFileNamed(Context context, String requestedFilename) {
		String out = null;
		
		AssetManager assets = context.getAssets();


		InputStream inputStream = null;
		// Opening a missing asset throws IOException, which is swallowed. The stream stays null
		// and the method returns null, which drives the language fallback.
		try {
			inputStream = assets.open(requestedFilename);
		} catch (IOException e) {
			// Ignored
		}
		
		if(inputStream != null) {
			out = readTextFromStream(inputStream);
		}
		
		return out;
	}

	public static String readTextFromStream(InputStream inputStream) {
		String text = null;
		if (inputStream == null) {
			text = null;
		} else {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			try {
				// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
				while ((len = inputStream.read(buf)) != -1) {
					outputStream.write(buf, 0, len);
				}
				outputStream.close();
				inputStream.close();
			} catch (IOException e) {				
				// Ignore exception
			}
			
			// The string is built even if reading failed partway, so an IO error yields whatever
			// bytes were read. The bytes are decoded with the platform default charset.
			text = outputStream.toString();			
		}
		
		return text;
	}

	@Override
	public String getTrackingName() {
		return "Registration Terms & Conditions";
	}
}
