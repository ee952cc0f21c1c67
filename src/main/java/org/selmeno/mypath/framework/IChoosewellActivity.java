package org.selmeno.mypath.framework;

import org.selmeno.mypath.database.StaticDatabaseHelper;
import org.selmeno.mypath.database.UserDatabaseHelper;

/**
 * Adds access to the static and user database helpers to the shared UI contract.
 */
public interface IChoosewellActivity extends IChoosewellUi {

	StaticDatabaseHelper getStaticDbHelper();
	UserDatabaseHelper getUserDbHelper();
	
}
