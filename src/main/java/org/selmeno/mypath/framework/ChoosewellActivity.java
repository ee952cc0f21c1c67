/*
 * Base activity that owns the app's two SQLite helpers and gives screens shared utilities.
 * onCreate resets the popup stack and the profile flag, then openDatabases creates and opens the
 * user database and then the static one. The lazy getters build a helper only while its field is
 * still null, and onDestroy closes both. The other methods do four jobs: they start view intents,
 * fill the gender dropdown, build query strings from encoded name/value pairs, and toggle the
 * action-bar help overlays.
 */
package org.selmeno.mypath.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.selmeno.mypath.R;
import org.selmeno.mypath.database.StaticDatabaseHelper;
import org.selmeno.mypath.database.UserDatabaseHelper;
import org.selmeno.mypath.ui.Dropdown;

/**
 * This class provides general application functionality.
 */
public abstract class ChoosewellActivity extends ChoosewellReminderActivity {
    /**
     * Assigned by openDatabases during onCreate; getStaticDbHelper only builds one while this is
     * still null.
     */
    protected StaticDatabaseHelper mStaticDbHelper = null;
    protected UserDatabaseHelper mUserDbHelper = null;
    /**
     * Private, reset to false on every onCreate, and otherwise changed only through
     * setProfileDirty.
     */
    private boolean mProfileDirty;
    
    
    /**
     * Builds and opens the helper only if the field is null; an SQLException while opening becomes
     * an Error, so the failure surfaces as a thrown Error rather than a returned helper.
     */
    @Override
    public StaticDatabaseHelper getStaticDbHelper() {
        if (mStaticDbHelper == null) {
            mStaticDbHelper = new StaticDatabaseHelper(this.getApplicationContext());
            try {
                mStaticDbHelper.openDataBase();
            } catch (SQLException e) {
                throw new Error("Unable to open static database");
            }
        }
        return mStaticDbHelper;
    }
    
    /**
     * Same lazy pattern as getStaticDbHelper, applied to the user database.
     */
    @Override
    public UserDatabaseHelper getUserDbHelper() {
        if (mUserDbHelper == null) {
            mUserDbHelper = new UserDatabaseHelper(this.getApplicationContext());
            try {
                mUserDbHelper.openDataBase();
            } catch (SQLException e) {
                throw new Error("Unable to open user database");
            }
        }
        return mUserDbHelper;
    }
    
    /**
     * Replaces both helper fields unconditionally: each helper is created first (an IOException
     * becomes an Error) and then opened (an SQLException becomes an Error). The user database
     * comes first, so a failure in the static steps leaves an already opened user helper assigned.
     */
    protected void openDatabases() {
        Context ctx = this.getApplicationContext();
        
        mUserDbHelper = new UserDatabaseHelper(ctx);
        try {
            mUserDbHelper.createDataBase();
        } catch (IOException e) {
            throw new Error("Unable to create user database");
        }
        try {
            mUserDbHelper.openDataBase();
        } catch (SQLException e) {
            throw new Error("Unable to open user database");
        }
        
        mStaticDbHelper = new StaticDatabaseHelper(ctx);
        try {
            mStaticDbHelper.createDataBase();
        } catch (IOException e) {
            throw new Error("Unable to create static database");
        }
        try {
            mStaticDbHelper.openDataBase();
        } catch (SQLException e) {
            throw new Error("Unable to open static database");
        }
    }
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPopups = new Stack<>();
        mProfileDirty = false;
        
        // Runs after super.onCreate, so subclass code placed after its own super.onCreate call can
        // use both helper fields directly.
        openDatabases();
    }
    
    @Override
    protected void onDestroy() {
        // The null checks cover a helper that was never created, for example when openDatabases
        // threw before reaching the static one.
        if (mStaticDbHelper != null) {
            mStaticDbHelper.close();
        }
        if (mUserDbHelper != null) {
            mUserDbHelper.close();
        }
        
        super.onDestroy();
    }

    
    public void openActivityView(Class<? extends Activity> newActivity) {
        this.openActivityView(newActivity, null);
    }
    
    /**
     * Builds an explicit ACTION_VIEW intent for the named class in this app. The ACTIVITY_ID extra
     * is only added when activityId is non-null, so the target sees no extra at all rather than a
     * null value.
     */
    public void openActivityView(Class<? extends Activity> newActivity, String activityId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName(getApplicationContext(), newActivity.getName());

        if (activityId != null) {
            intent.putExtra(ACTIVITY_ID, activityId);
        }
        
        startActivity(intent);
    }
    
    /**
     * Parses s as given with no checks; startActivity throws ActivityNotFoundException if no
     * installed app handles the URI.
     */
    public void openUri(CharSequence s) {
        Uri uri = Uri.parse(s.toString());
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
        startActivity(intent);
    }
    
    
    public boolean isProfileDirty() {
        return mProfileDirty;
    }
    
    public void setProfileDirty(boolean profileDirty) {
        this.mProfileDirty = profileDirty;
    }
    
    
    /**
     * Default content layout; ChoosewellNoDrawerActivity passes it to setContentView, and
     * subclasses may override it.
     */
    public int getActivityLayout() {
        return R.layout.activity_default;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forces portrait whenever a configuration change is delivered to this activity.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
    }
    
    public ViewGroup getMainLayoutElement() {
        // Returns null if the current content view has no defaultLayout element.
        return (ViewGroup) this.findViewById(R.id.defaultLayout);
    }
    
    @Override
    public String generateUuid() {
        return ChoosewellUtils.generateUuid();
    }
    
    @Override
    public ChoosewellActivity getChoosewellActivity() {
        return this;
    }
    
    public List<String> getGenderOptions() {
        // Index 0 is the prompt text and indexes 1 and 2 are the choices, so dropdown positions
        // follow this order.
        List<String> options = new ArrayList<String>(3);
        options.add(getString(R.string.signupNameGender));
        options.add(getString(R.string.male));
        options.add(getString(R.string.female));
        
        return options;
    }
    
    public void setupGenderDropdown(Dropdown d) {
        // Setup gender dropdown
        Dropdown.Adapter genderOptions = d.new Adapter(this, android.R.layout.simple_list_item_1);
        List<String> options = getGenderOptions();
        for (int i = 0; i < options.size(); i++) {
            genderOptions.add(options.get(i));
        }
        d.setAdapter(genderOptions);
    }
    
    @Override
    public void makeToast(int resId) {
        ChoosewellUtils.makeToast(this, resId);
    }
    
    public boolean isBlank(CharSequence s) {
        // Null counts as blank; otherwise the check goes to ChoosewellUtils.isBlank on the string
        // form.
        return s == null ? true : ChoosewellUtils.isBlank(s.toString());
    }
    
    public String utf8Encode(CharSequence s) {
        String out = null;
        if (s != null) {
            // Uri.encode percent-encodes using UTF-8; a null input returns null.
            out = Uri.encode(s.toString());
        }
        return out;
    }
    
    /**
     * Appends name=value to sb, prefixed with '&' unless sb currently ends with '?'. The name is
     * trimmed; the value is encoded but not trimmed, and a blank value leaves just "name=".
     * Example: sb "page?" with (" q ", "a b") becomes "page?q=a%20b", and adding ("n", "") then
     * gives "page?q=a%20b&n=". When sb is null or the name is blank, it returns false and leaves
     * sb unchanged.
     */
    public boolean appendToQString(StringBuilder sb, CharSequence name, CharSequence value) {
        boolean appended = false;
        
        if ((sb != null) && (!isBlank(name))) {
            if (!sb.toString().endsWith("?"))
                sb.append('&');
            sb.append(name.toString().trim());
            sb.append('=');
            if (!isBlank(value))
                sb.append(utf8Encode(value.toString()));
            appended = true;
        }
                
        return appended;
    }
    
    /** Show help text for all buttons in the action bar. */
    public void showActionBarHelp() {
        // Every help and dark id must exist in the current content view; a missing one makes
        // findViewById return null and setVisibility throw.
        findViewById(R.id.helpActivities).setVisibility(View.VISIBLE);
        findViewById(R.id.helpHistory).setVisibility(View.VISIBLE);
        findViewById(R.id.helpMedals).setVisibility(View.VISIBLE);
        findViewById(R.id.helpReminders).setVisibility(View.VISIBLE);
        
        findViewById(R.id.darkActivities).setVisibility(View.VISIBLE);
        findViewById(R.id.darkHistory).setVisibility(View.VISIBLE);
        findViewById(R.id.darkMedals).setVisibility(View.VISIBLE);
        findViewById(R.id.darkReminders).setVisibility(View.VISIBLE);
    }
    
    /** Hide help text for all buttons in the action bar. */
    public void hideActionBarHelp() {
        // GONE rather than INVISIBLE, so the hidden overlays take no layout space.
        findViewById(R.id.helpActivities).setVisibility(View.GONE);
        findViewById(R.id.helpHistory).setVisibility(View.GONE);
        findViewById(R.id.helpMedals).setVisibility(View.GONE);
        findViewById(R.id.helpReminders).setVisibility(View.GONE);
        
        findViewById(R.id.darkActivities).setVisibility(View.GONE);
        findViewById(R.id.darkHistory).setVisibility(View.GONE);
        findViewById(R.id.darkMedals).setVisibility(View.GONE);
        findViewById(R.id.darkReminders).setVisibility(View.GONE);
    }
}
