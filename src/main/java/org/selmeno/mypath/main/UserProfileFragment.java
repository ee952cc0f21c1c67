package org.selmeno.mypath.main;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;

import java.util.Date;

import org.selmeno.mypath.R;
import org.selmeno.mypath.database.UserDatabaseHelper;
import org.selmeno.mypath.framework.ChoosewellActivity;
import org.selmeno.mypath.framework.ChoosewellUtils;
import org.selmeno.mypath.ui.DateSelector;
import org.selmeno.mypath.ui.Dropdown;
import org.selmeno.mypath.ui.Textbox;

/**
 * Fragment containing MVC implementation for editing and updating the Profile portion of the user
 * profile in the Android client.
 *
 */
public class UserProfileFragment extends UserBarFragment implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener {
	/**
	 * This is the last accepted birth date. An invalid pick in onDateSet reverts the selector to
	 * this value.
	 */
	private Date mCurrentBirthDate;
	private View mLayout;

    @Override
    public int getFragmentLayout() {
        return R.layout.settings_profile;
    }

    /*
     * Called when Android creates the view for the content being presented by this fragment.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = super.onCreateView(inflater, container, savedInstanceState);
        ChoosewellActivity context = this.getChoosewellActivity();

        // This reads the same active profile the superclass may already have loaded, so the fields
        // below reflect the database at view creation.
        mProfile = context.getUserDbHelper().getActiveProfile();

        Textbox firstName = (Textbox) mLayout.findViewById(R.id.profileFirstName);
        firstName.setText(mProfile.getFirstName());
        firstName.setOnFocusChangeListener(this);

        Textbox lastName = (Textbox) mLayout.findViewById(R.id.profileLastName);
        lastName.setText(mProfile.getLastName());
        lastName.setOnFocusChangeListener(this);

        Textbox email = (Textbox) mLayout.findViewById(R.id.profileEmail);
        email.setText(mProfile.getEmail());
        email.setOnFocusChangeListener(this);

        DateSelector dob = (DateSelector) mLayout.findViewById(R.id.profileBirth);
        dob.setActivity(context);
        dob.setOnFocusChangeListener(this);
        dob.setOnDateSetListener(this);
        // A null birth date leaves the text box empty, since the formatted string is only set when
        // a date exists.
        mCurrentBirthDate = mProfile.getBirthDate();
        dob.setDate(mCurrentBirthDate);
        if (mCurrentBirthDate != null) {
            dob.setText(context.getShortDate(mCurrentBirthDate));
        }

        Dropdown gender = (Dropdown) mLayout.findViewById(R.id.profileGender);
        context.setupGenderDropdown(gender);
        // A stored gender that is not among the options (for example an empty string) falls back
        // to the first entry.
        int position = context.getGenderOptions().indexOf(mProfile.getGender());
        if (position == -1) {
            position = 0;
        }
        gender.setSelection(position);
        // The listener is attached after setSelection so that the initial selection does not fire
        // onItemSelected, mark the profile dirty and trigger a save.
        gender.setOnItemSelectedListener(this);

        Textbox zip = (Textbox) mLayout.findViewById(R.id.profileZipCode);
        zip.setText(mProfile.getPostalCode());
        zip.setOnFocusChangeListener(this);

        return mLayout;
    }

    /*
     * Called when a control in this screen loses focus.
     */
    public void onFocusChange(View v, boolean hasFocus) {
        // Edits are saved when a field loses focus, not on each keystroke.
        if (!hasFocus) {
            updateProfile();
        }
    }

    /*
     * Called when an item on the drop-down menu in the profile settings (currently the only one is
     * "Gender") is selected. This in turn updates the user profile in the local database.
     */
    public void onItemSelected(AdapterView<?> adapterview, View v, int position, long id) {
        this.getChoosewellActivity().setProfileDirty(true);
        updateProfile();
    }

    public void onNothingSelected(AdapterView<?> adapterview) {
    }

    /*
     * Update the user's profile information in the local database.
     */
    public void updateProfile() {
        // Nothing is written while any field fails validation, and the server-send flag stays
        // unchanged.
        if (ChoosewellUtils.validateProfile(this)) {
            ChoosewellActivity c = this.getChoosewellActivity();
            UserDatabaseHelper db = c.getUserDbHelper();
            db.setFirstName(getTextboxValue(mLayout, R.id.profileFirstName));
            db.setLastName(getTextboxValue(mLayout, R.id.profileLastName));
            db.setEmailAddress(getTextboxValue(mLayout, R.id.profileEmail));
            Date birthDate = getDateSelectorValue(mLayout, R.id.profileBirth);
            db.setDateOfBirth(birthDate);
            String gender = getDropdownValue(mLayout, R.id.profileGender);
            // When the placeholder prompt is still selected, the gender is stored as an empty
            // string rather than as the prompt text.
            if (getString(R.string.signupNameGender).equals(gender)) {
                db.setGender("");
            } else {
                db.setGender(gender);
            }
            db.setPostalCode(getTextboxValue(mLayout, R.id.profileZipCode));

            // the profile was updated, and we need to update the profile on the web service
            ChoosewellUtils.setSendProfileToServer(c.getApplicationContext(), true);
        }
    }

    /*
     * Called when a date is selected from the "birthday" widget.
     */
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The value is read back from the selector rather than built from year, month and day, so
        // the selector must already hold the picked date.
        Date newBirthDate = getDateSelectorValue(mLayout, R.id.profileBirth);

        // depending on the age, we might get an invalid date
        if (!ChoosewellUtils.isValidBirthDate(newBirthDate)) {
            DateSelector birthDate = (DateSelector) mLayout.findViewById(R.id.profileBirth);
            birthDate.setDateAndFormattedString(mCurrentBirthDate);

            this.makeToast(R.string.validationBirthDate);
        } else {
            mCurrentBirthDate = newBirthDate;
            this.getChoosewellActivity().setProfileDirty(true);
            updateProfile();
        }
    }

    /*
     * Returns the name used for tracking this screen.
     */
	@Override
	public String getTrackingName() {
		return "MyProfile";
	}

    /*
     * Returns the current value in the "email" text box on this screen.
     */
	public String getCurrentEmail() {
		Textbox email = (Textbox) mLayout.findViewById(R.id.profileEmail);
		String currentEmail = email.getValue();
		// An empty email field is returned as null so that callers can treat blank and absent
		// alike.
		if ("".equals(currentEmail)) {
			currentEmail = null;
		}
		return currentEmail;
	}

    /*
     * Returns the current value in the "birth date" box on this screen.
     */
    public Date getCurrentBirthDate() {
        DateSelector dob = (DateSelector) mLayout.findViewById(R.id.profileBirth);
        return dob.getDate();
    }

    /*
     * Returns the current value in the "zip code" box on this screen.
     */
	public String getCurrentZip() {
		 Textbox zip = (Textbox) mLayout.findViewById(R.id.profileZipCode);
	     String currentZip = zip.getValue();
	        // An empty zip field is returned as null, the same as the email field.
	        if ("".equals(currentZip)) {
	        	currentZip = null;
	        }
	        return currentZip;
	}
}
