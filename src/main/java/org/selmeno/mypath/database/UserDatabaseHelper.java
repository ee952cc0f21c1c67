/*
 * Stores and edits the local user's profile, earned medals, logged activities and activity
 * reminders in the user SQLite database. Nearly every query is scoped by an active profile id held
 * in ChoosewellUtils, which openDataBase makes sure exists by creating a profile when none can be
 * read. The profile setters share one pattern: start from a ModifiedOn timestamp, add the changed
 * column, update the single matching row and, on success, re-read and return the profile. History
 * and reminder cursors attach the static database under an alias so its Activities tables can be
 * joined with the user tables.
 */
package org.selmeno.mypath.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import java.util.Calendar;
import java.util.Date;

import org.selmeno.mypath.R;
import org.selmeno.mypath.framework.ChoosewellUtils;
import org.selmeno.mypath.framework.values.Activity;
import org.selmeno.mypath.framework.values.Reminder;
import org.selmeno.mypath.framework.values.UserProfile;

public class UserDatabaseHelper extends SqliteSupport {
	/**
	 * Table names are concatenated into the SQL strings below, so they must stay plain
	 * identifiers.
	 */
	public static final String USERS_ACHIEVEMENTS = "Users_Achievements";
	public static final String USER_PROFILES = "UserProfiles";
	public static final String USERS_ACTIVITIES = "Users_Activities";
	public static final String REMINDERS = "Reminders";
	
	public UserDatabaseHelper(Context context) {
		super(context, USER_DATABASE, false);
	}
	
	/**
	 * Each profile update starts from these values, so every change also stamps ModifiedOn with
	 * the current epoch milliseconds.
	 */
	public ContentValues getValuesForModify() {
		ContentValues values = new ContentValues();
		values.put("ModifiedOn", new Date().getTime());
		return values;
	}
	
    public boolean modifyProfile(String uuid, ContentValues values) {
    	int result = myDataBase.update(USER_PROFILES, values, "UserID = ?", new String[]{uuid});
    	// Succeeds only when exactly one row changed; an unknown id (zero rows) or several rows
    	// with that id both give false.
    	return (result == 1);
    }
    
    @Override
    public void openDataBase() throws SQLException {
    	super.openDataBase();
    	
    	// When no profile is stored this lookup waits about half a second before the retry gives
    	// up, so the first open can block briefly before a profile is created.
    	UserProfile profile = getActiveProfile();
    	if (profile == null) {
    		createUserProfile();
    	}
    }
    
    public UserProfile createUserProfile() {
    	String uuid = generateUuid();    	
    	UserProfile profile = new UserProfile(uuid);
    	// insertOrThrow raises SQLException on failure, so a failed insert leaves the stored
    	// active id unchanged.
    	long rowId = myDataBase.insertOrThrow(USER_PROFILES, null, profile.toContentValues());
    	if (rowId == -1) {
    		profile = null;
    	}
    	if (profile != null) {
    		// The id becomes active only after its row is in the table, so later getActiveProfile
    		// calls can find it.
    		ChoosewellUtils.setActiveProfileId(myContext, uuid);
    	}
    	return profile;
    }

    
    public UserProfile getActiveProfile() {
    	return getActiveProfile(false);
    }
    
    /**
     * Returns null when no active id is stored or no row matches it, even after the single retry.
     */
    public UserProfile getActiveProfile(boolean retry) {
    	// if the active profile can't be read yet, retry once after 1/2 second
    	UserProfile result = null;
    	boolean emailOptIn;
    	Date dateOfBirth, tosAcceptedOn, synchronizedOn, createdOn, modifiedOn;
    	int tosVersion;
    	
    	String userProfileId = ChoosewellUtils.getActiveProfileId(myContext);
    	if (userProfileId != null) {
    		Cursor c = myDataBase.query(USER_PROFILES, null, "UserID = ?", new String[]{ userProfileId }, null, null, null);
    		
    		try {
	    		if (c.moveToNext()) {
	    			emailOptIn = booleanFromCursor(c, "EmailOptIn");
	    			dateOfBirth = dateFromCursor(c, "DateOfBirth");
	    			tosAcceptedOn = dateFromCursor(c, "TOSAcceptedOn");
	    			synchronizedOn = dateFromCursor(c, "SynchronizedOn");
	    			createdOn = dateFromCursor(c, "CreatedOn");
	    			modifiedOn = dateFromCursor(c, "ModifiedOn");
	    			tosVersion = intFromCursor(c, "TOSVersion");
	    			result = new UserProfile(
	    					userProfileId,
	    					stringFromCursor(c, "FirstName"),
	    					stringFromCursor(c, "LastName"),
	    					stringFromCursor(c, "Email"),
	    					stringFromCursor(c, "Gender"),
	    					stringFromCursor(c, "PostalCode"),
	    					dateOfBirth,
	    					emailOptIn,
	    					tosVersion,
	    					tosAcceptedOn,
	    					synchronizedOn,
	    					createdOn,
	    					modifiedOn);
	    		}
    		} finally {
    			c.close();
    		}
    	}
    	// The retry flag limits recursion to one extra call, so the total wait is at most 500 ms;
    	// an interrupted sleep is ignored and the retry simply runs early.
    	if (result == null && retry == false) {
    		try {
    			Thread.sleep(500);
    		} catch(InterruptedException e) {}
    		result = getActiveProfile(true);
    	}
    	return result;
    }
    
    public UserProfile acceptTerms(int tosVersion) {
    	String uuid = ChoosewellUtils.getActiveProfileId(myContext);
    	ContentValues values = getValuesForModify();
    	// TOSAcceptedOn copies the ModifiedOn value, so both columns hold the identical
    	// millisecond timestamp.
    	values.put("TOSAcceptedOn", values.getAsLong("ModifiedOn"));
    	values.put("TOSVersion", tosVersion);
    	return (modifyProfile(uuid, values) ? getActiveProfile() : null);
    }
        
    /**
     * columnName is used directly as a column key in the update; a null result means the row was
     * not updated, and a non-null one is freshly re-read, not patched in memory.
     */
    public UserProfile setString(String columnName, String value) {
    	String uuid = ChoosewellUtils.getActiveProfileId(myContext);
    	ContentValues values = getValuesForModify();
    	values.put(columnName, value);
    	return (modifyProfile(uuid, values) ? getActiveProfile() : null);
    }
    
    public UserProfile setFirstName(String firstName) {
    	return setString("FirstName", firstName);
    }
    
    public UserProfile setLastName(String lastName) {
    	return setString("LastName", lastName);
    }
    
    public UserProfile setPostalCode(String postalCode) {
    	return setString("PostalCode", postalCode);
    }
    
    public UserProfile setGender(String gender) {
    	return setString("Gender", gender);
    }
    
    public UserProfile setEmailAddress(String emailAddress) {
    	return setString("Email", emailAddress);
    }
    
    public UserProfile setDate(String columnName, Date date) {
    	String uuid = ChoosewellUtils.getActiveProfileId(myContext);
    	ContentValues values = getValuesForModify();
    	// A null date is written as SQL NULL rather than 0, so the column reads back as empty
    	// instead of as the epoch.
    	if (date == null) {    		
    		values.putNull(columnName); 
    	} else {
    		values.put(columnName, date.getTime());
    	}
    	return (modifyProfile(uuid, values) ? getActiveProfile() : null);
    }
    
    public UserProfile setDateOfBirth(Date dateOfBirth) {
    	return setDate("DateOfBirth", dateOfBirth);
    }
    
    public UserProfile setSyncDate(Date synchronizedOn) {
    	return setDate("SynchronizedOn", synchronizedOn);
    }
    
    public UserProfile setEmailOptIn(boolean emailOptIn) {
    	String uuid = ChoosewellUtils.getActiveProfileId(myContext);
    	ContentValues values = getValuesForModify();
    	// The flag is stored as integer 1 or 0, the form booleanFromCursor reads back in
    	// getActiveProfile.
    	values.put("EmailOptIn", emailOptIn ? 1 : 0);
    	return (modifyProfile(uuid, values) ? getActiveProfile() : null);
    }
    
    
    /**
     * return medals count for the active profile
     */
    public int getMedalsCount() {
    	String uuid = getActiveProfile().getUuid();
    	int result = 0;
    	// insertMedal adds a row on every call without checking hasMedal, so a medal stored twice
    	// counts twice unless the schema rejects duplicates.
    	String sql = "SELECT COUNT(*) FROM " + USERS_ACHIEVEMENTS + " WHERE UserID = ?";
    	Cursor c = myDataBase.rawQuery(sql, new String[]{ uuid });
    	try {
    		if (c.moveToNext()) {
    			result = c.getInt(0);
    		}
    	} finally {
    		c.close();
    	}
    	return result;
    }
    
    /**
     * add medal mapping to Users_Achievements for the current activeProfile
     * @param medalId
     */
    public void insertMedal(String medalId) {
    	UserProfile activeProfile = getActiveProfile();
    	ContentValues values = new ContentValues();
    	values.put("UserID", activeProfile.getUuid());
    	values.put("AchievementID", medalId);
    	values.put("CreatedOn", new Date().getTime());    	
    	// insert, unlike insertOrThrow, reports failure through its return value, which is not
    	// checked here.
    	myDataBase.insert(USERS_ACHIEVEMENTS, null, values);
    }
    
    /**
     * check to see if the active user has a medal
     * @param medalId
     */
    public boolean hasMedal(String medalId) {
    	String sql = "SELECT COUNT(*) FROM " + USERS_ACHIEVEMENTS + " WHERE UserID = ? AND AchievementID = ?";
    	Cursor c = myDataBase.rawQuery(sql, new String[]{ getActiveProfile().getUuid(), medalId });
    	boolean result = false;
    	try {
    		if (c.moveToNext()) {
    			int resultCount = c.getInt(0);
    			result = (resultCount > 0);
    		}
    	} finally {
    		c.close();
    	}
    	return result;    	
    }
    
    /**
     * take an activity passed in, and populate with the number of times its been completed
     * @param activity
     */
    public void populateActivityFrequency(Activity activity) {
    	UserProfile profile = getActiveProfile();
    	String[] params = { profile.getUuid(), activity.getUuid() };
    	String sql = "SELECT COUNT(*) FROM " + USERS_ACTIVITIES + " WHERE UserID = ? AND ActivityID = ?";
    	Cursor c = myDataBase.rawQuery(sql, params);
    	try {
    		// COUNT(*) always yields one row, so an activity never logged by this profile gets a
    		// count of 0.
    		if (c.moveToNext()) {
    			int count = c.getInt(0);
    			activity.setCount(count);
    		}
    	} finally {
    		c.close();
    	}
    }
    
    /**
     * log an activity, adjust the running point total, and recompute any reminder
     * associated with the activity
     * @param activity
     */
    public void logActivity(Context context, Activity activity) {
		String activityId = activity.getUuid();
		// The profile id is read through the passed context, not myContext.
		String userId = ChoosewellUtils.getActiveProfileId(context);
		int points = activity.getPoints();
		// The running total is increased before the row is inserted, so the total changes even if
		// insertOrThrow then throws.
		ChoosewellUtils.addPointsToTotal(context, points);
		ContentValues values = new ContentValues();
		// Column names in SQLite ignore case, so "UserId" fills the same column other queries read
		// as UserID.
		values.put("UserId", userId);
		values.put("ActivityID", activityId);
		values.put("PointsEarned", points);
		values.put("CreatedOn", new Date().getTime());
		myDataBase.insertOrThrow(USERS_ACTIVITIES, null, values);

		// Only activities that already have a reminder are rescheduled; the stored frequency is
		// turned back into a position so insertReminderFor recomputes RemindOn from today's
		// reminder time, e.g. a 7-day frequency moves it to that time plus 7 days.
		Reminder reminder = getReminderFor(activityId);
		if (reminder != null) {
			int pos = ChoosewellUtils.getFrequencyPos(reminder.getFrequency());
			insertReminderFor(activityId, pos);
		}
		
		// Reached only when the insert did not throw.
		makeToast(R.string.activityLogged);
    }
    
    public Cursor getHistoryCursor() {
    	// The static database is attached so its Activities and Activities_Categories tables can
    	// be joined with the user's own rows.
    	attach(STATIC_DATABASE, "historySdb");
    	StringBuilder sql = new StringBuilder();
    	// The _id alias gives Android cursor adapters the row id column they require; an activity
    	// in several categories yields one row per category.
    	sql.append("SELECT UA.rowid AS _id, A.ActivityID AS ActivityID, AC.CategoryID AS CategoryID, A.Name, UA.PointsEarned AS Points ");
    	sql.append("FROM historySdb.Activities A ");
    	sql.append("JOIN " + USERS_ACTIVITIES + " UA ON A.ActivityID = UA.ActivityID ");
    	sql.append("JOIN historySdb.Activities_Categories AC ON A.ActivityID = AC.ActivityId ");
    	sql.append("WHERE UA.UserID = ? ");
    	sql.append("ORDER BY UA.CreatedOn DESC");
    	String[] params = { ChoosewellUtils.getActiveProfileId(myContext) };
		// The caller owns the returned cursor and must close it.
		return myDataBase.rawQuery(sql.toString(), params);
    }

    /**
     * Return T/F if the given user has any activities logged.
     */
	public boolean hasHistory(String uuid) {
    	boolean result = false;
    	String sql = "SELECT COUNT(*) AS HistoryCount FROM " + USERS_ACTIVITIES + " WHERE UserID = ?";
    	Cursor c = myDataBase.rawQuery(sql, new String[] { uuid });
    	try {
    		if (c.moveToNext()) {
        		result = (intFromCursor(c, "HistoryCount") > 0);
    		}
    	} finally {
    		c.close();
    	}
    	return result;	
    }
    
	/**
	 * Use the reminderSdb reference with getReminderCursor
	 */
	public Cursor getReminderCursor() {
		return getReminderCursor("reminderSdb");
	}

	/**
	 * attach a static database (StaticData.sqlite3), and return a reminders cursor
	 */
    public Cursor getReminderCursor(String remindDbAlias) {
    	attach(STATIC_DATABASE, remindDbAlias);
    	StringBuilder sql = new StringBuilder();
    	sql.append("SELECT R.rowid AS _id, R.Frequency AS Frequency, R.RemindOn AS RemindOn, A.Name AS Name, A.Points AS Points, A.ActivityID AS AActivityID ");
    	// The unqualified Reminders table resolves to the main user database, while Activities
    	// comes from the attached alias; only enabled, undeleted activities appear.
    	sql.append("FROM Reminders R ");
    	sql.append("JOIN " + remindDbAlias + ".Activities A ON R.ActivityID = A.ActivityID ");
    	sql.append("WHERE A.IsEnabled = 1 AND A.IsDeleted = 0 ");
    	sql.append("ORDER BY R.CreatedOn DESC");
		// As with history, the caller must close this cursor.
		return myDataBase.rawQuery(sql.toString(), null);
    }
	
    public boolean hasReminders() {
    	boolean result = false;
    	// Counts every reminder row regardless of the activity's enabled or deleted state, unlike
    	// getReminderCursor.
    	String sql = "SELECT COUNT(*) AS ReminderCount FROM " + REMINDERS;
    	Cursor c = myDataBase.rawQuery(sql, null);
    	try {
    		if (c.moveToNext()) {
        		result = (intFromCursor(c, "ReminderCount") > 0);
    		}
    	} finally {
    		c.close();
    	}
    	return result;
    }
    
    /**
     * Return the reminder associated with an activity if one exists
     * @param activityId
     */
    public Reminder getReminderFor(String activityId) {
    	Reminder result = null;
    	String sql = "SELECT * FROM " + REMINDERS + " WHERE ActivityID = ?";
    	Cursor c = myDataBase.rawQuery(sql, new String[] { activityId });
    	try {
    		if (c.moveToNext()) {
    			// Only the first matching row is read if more than one reminder exists for the
    			// activity.
    			result = Reminder.fromCursor(c);
    		}
    	} finally {
    		c.close();
    	}
    	return result; // return null if there's nothing
    }
    
    /**
     * If a reminder already exists for the activity, update its RemindOn and Frequency
     * instead of trying to insert it again; otherwise insert a new reminder.
     * @param activityId
     * @param frequencyPos
     */
    public Reminder insertReminderFor(String activityId, int frequencyPos) {
    	Reminder result = null;
    	Reminder existing = getReminderFor(activityId);
    	
    	ContentValues values = new ContentValues();
    	// The position is mapped to a frequency that is added below as a number of days.
    	int frequency = ChoosewellUtils.getFrequency(frequencyPos); 
    	values.put("Frequency", frequency);
    	
    	Date reminderTime = ChoosewellUtils.getReminderTime();
    	Calendar cal = Calendar.getInstance();
    	cal.setTime(reminderTime);
    	// Calendar.add carries across month and year ends, e.g. a reminder time of December 30
    	// plus 7 days gives January 6.
    	cal.add(Calendar.DAY_OF_YEAR, frequency);
    	values.put("RemindOn", cal.getTimeInMillis());

    	if (existing != null) {
    		String[] whereArgs = { activityId };
    		myDataBase.update(REMINDERS, values, "ActivityID = ?", whereArgs);
    		// The returned object gets the RemindOn and Frequency just written.
    		existing.setRemindOn(cal.getTime());
    		existing.setFrequency(frequency);
    		result = existing;
    	} else {
        	// New reminders start with no streak and LastCompletedOn 0, and the returned object is
        	// built from these same values instead of being re-read.
        	values.put("ReminderID", generateUuid());
        	values.put("ActivityID", activityId);
        	values.put("StreakCount", 0);
        	values.put("LastCompletedOn", 0);
        	values.put("CreatedOn", new Date().getTime());
        	myDataBase.insert(REMINDERS, null, values);
        	result = Reminder.fromContentValues(values);
    	}
    	return result;
    }
    
    public void deleteReminderFor(String activityId) {
    	String[] whereArgs = { activityId };
    	// Deleting when no reminder exists changes nothing.
    	myDataBase.delete(REMINDERS, "ActivityID = ?", whereArgs);
    }
    
    public void updateUuid(Context context, String toUuid) {
    	// The old id must be read before setActiveProfileId switches it, since getActiveProfile
    	// looks up by the stored active id.
    	UserProfile profile = getActiveProfile();
    	String from = profile.getUuid();
    	
    	ContentValues values = new ContentValues();
    	values.put("UserId", toUuid);
    	
    	String where = "UserId = ?";
    	String[] args = { from };
    	// The profile, achievement and activity rows are moved to the new id; the Reminders table
    	// is not changed.
    	myDataBase.update(USER_PROFILES, values, where, args);    	
    	myDataBase.update(USERS_ACHIEVEMENTS, values, where, args);
    	myDataBase.update(USERS_ACTIVITIES, values, where, args);

    	// The new id is stored last, after the rows it refers to have been rewritten.
    	ChoosewellUtils.setActiveProfileId(context, toUuid);
    }
}
