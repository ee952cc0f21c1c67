/*
 * Sends the launch to the main screen if the user has signed up and to signup otherwise, then
 * finishes so this screen stays out of the back stack.
 */
package org.selmeno.mypath;

import android.content.Context;
import android.os.Bundle;

import org.selmeno.mypath.framework.ChoosewellNoDrawerActivity;
import org.selmeno.mypath.framework.ChoosewellUtils;

public class StartupActivity extends ChoosewellNoDrawerActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);	        
        Context ctx = getApplicationContext();

        // go to next activity
        if (ChoosewellUtils.isUserSignedUp(ctx))
        	openActivityView(MainPlusMenuDrawerActivity.class, getIntent().getStringExtra(ACTIVITY_ID));
        else
        	openActivityView(SignupActivity.class);
        finish();
	}

	@Override
	public void setMenuEnabled(boolean enabled)
	{
	}

	@Override
	public void hideMenu()
	{
	}

	@Override
	protected void openDatabases()
	{
	}
}
