/*
 * Rebuilds reminders from the user database when BootReceiver starts it: it opens the database,
 * binds a ReminderClient and passes both to ChoosewellUtils.recreateReminders. It finishes at once
 * if the database check fails, and otherwise when the client calls notifyFinished through the
 * listener set here.
 */
package org.selmeno.mypath;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.selmeno.mypath.database.UserDatabaseHelper;
import org.selmeno.mypath.framework.ChoosewellUtils;
import org.selmeno.mypath.framework.IServiceListener;
import org.selmeno.mypath.service.ReminderClient;

public class BootActivity extends Activity implements IServiceListener
{
	private ReminderClient mClient;
	private UserDatabaseHelper mUserDbHelper;

	@Override
	public void notifyFinished()
	{
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.boot);
	
		Context ctx = getApplicationContext();
		
		// open up DB
		mUserDbHelper = new UserDatabaseHelper(ctx);
		// On this early exit mClient is never created, which is why onDestroy null-checks it.
		if (!mUserDbHelper.checkDataBase()) {
			finish();
			return;
		}
		
		mUserDbHelper.openDataBase();
		
		// connect to alarm manager
		mClient = new ReminderClient(ctx);
		mClient.setListener(this);
		mClient.doBindService();

		try {
			ChoosewellUtils.recreateReminders(mUserDbHelper, mClient);
		} catch (Exception e) {}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (mClient != null)
			mClient.doUnbindService();
		if (mUserDbHelper != null)
			mUserDbHelper.close();
	}	

}
