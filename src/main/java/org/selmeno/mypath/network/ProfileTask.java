/*
 * Sends the active profile off the UI thread: POST through createUser until the posted flag is
 * set, PUT through updateUser after, returning TRUE whatever the client reports.
 */
package org.selmeno.mypath.network;

import android.content.Context;
import android.os.AsyncTask;

import org.selmeno.mypath.database.UserDatabaseHelper;
import org.selmeno.mypath.framework.ChoosewellUtils;

public class ProfileTask extends AsyncTask<UserDatabaseHelper, Integer, Boolean> {
    private Context ctx;

    public ProfileTask(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    protected Boolean doInBackground(UserDatabaseHelper... helper) {
        ChoosewellHttpClient client = new ChoosewellHttpClient(ctx, null, null);
        if (ChoosewellUtils.isProfilePosted(ctx)) {
            client.updateUser(helper[0]);
        } else {
            client.createUser(helper[0]);
        }

        return Boolean.TRUE;
    }
}
