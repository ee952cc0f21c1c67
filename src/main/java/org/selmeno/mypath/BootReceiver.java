/*
 * Starts BootActivity for every broadcast it receives, whatever the action.
 */
package org.selmeno.mypath;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver 
{
    @Override
    public void onReceive(Context context, Intent intent) 
    {
    	Intent myIntent = new Intent(context, BootActivity.class);
        // Required to start an activity from a non-activity context.
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(myIntent);
    }
}
