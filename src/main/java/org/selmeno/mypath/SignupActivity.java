/*
 * Hosts the signup flow with the action bar hidden and no drawer. It starts at the name step when
 * the terms were already accepted, and at the landing page otherwise. Unlike its siblings, it
 * creates the user database before opening it.
 */
package org.selmeno.mypath;

import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.view.ViewGroup;

import java.io.IOException;

import org.selmeno.mypath.database.UserDatabaseHelper;
import org.selmeno.mypath.framework.ChoosewellNoDrawerActivity;
import org.selmeno.mypath.framework.ChoosewellUtils;
import org.selmeno.mypath.signup.LandingFragment;
import org.selmeno.mypath.signup.NameFragment;

public class SignupActivity extends ChoosewellNoDrawerActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        
        Intent rootIntent;
        if (ChoosewellUtils.isUserAcceptedTerms(this, getUserDbHelper()))
        {
        	rootIntent = new Intent(this, NameFragment.class);
        	rootIntent.putExtra(TITLE_KEY, getString(R.string.signupNameTitle));
        }
        else
        {
        	rootIntent = new Intent(this, LandingFragment.class);
        	rootIntent.putExtra(TITLE_KEY, getString(R.string.signupLandingTitle));
        }
        showNewFragment(rootIntent, false, true);
	}

	/**
	 * Replaces the base database opening so the database is created first. A failure to create or
	 * open it ends in an Error, since signup cannot continue without it.
	 */
	@Override
	protected void openDatabases()
	{
		// create and open user DB
        Context ctx = getApplicationContext();     
        mUserDbHelper = new UserDatabaseHelper(ctx);		
    	try {
    		mUserDbHelper.createDataBase();
    	} catch (IOException ioe) {
    		throw new Error("Unable to create user database");
    	}

    	try {
    		mUserDbHelper.openDataBase();
    	} catch (SQLException sqle) {
    		throw new Error("Unable to open user database");
    	}
	}

	/**
	 * There is no drawer here, so menu requests are ignored.
	 */
	@Override
	public void setMenuEnabled(boolean enabled)
	{
	}

	@Override
	public void hideMenu()
	{
	}

	@Override
	public int getActivityLayout()
	{
		return R.layout.activity_main;
	}
	
	@Override
	public ViewGroup getMainLayoutElement()
	{
		return (ViewGroup)findViewById(R.id.mainLayout);
	}
	
}
