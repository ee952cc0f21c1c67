/*
 * Reads ranks, medals (the achievements table), categories and activities from the static
 * database, and joins them with the user database where progress matters. For medal progress it
 * attaches the user database under an alias, so that one SQL statement can join static definitions
 * with the user's logged activities, and it detaches that alias afterwards. getCategoryConditions
 * builds the shared visibility filter (gender, date window, age), which getCategoryCursor and
 * getActivities both use. The medal methods chain: getNewMedals and getAllMedals pick medal IDs,
 * getMedal loads each row, and getRequirements adds per-activity counts. checkDataBase and
 * copyDataBase compare the app version code with the stored database version code.
 */
package org.selmeno.mypath.database;

import android.content.Context;
import android.database.Cursor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.selmeno.mypath.framework.ChoosewellUtils;
import org.selmeno.mypath.framework.values.Activity;
import org.selmeno.mypath.framework.values.Category;
import org.selmeno.mypath.framework.values.Medal;
import org.selmeno.mypath.framework.values.MedalRequirement;
import org.selmeno.mypath.framework.values.Rank;
import org.selmeno.mypath.framework.values.UserProfile;

/**
 * Uses myDataBase and myContext, which it inherits from SqliteSupport.
 */
public class StaticDatabaseHelper extends SqliteSupport
{
	/**
	 * SQLite matches table names without regard to case, so the mixed casing here does not change
	 * which table a query reads.
	 */
	public static final String RANKS = "ranks";
	public static final String ACHIEVEMENTS = "achievements";
	public static final String CATEGORIES = "categories";
	public static final String ACTIVITIES = "Activities";
	public static final String ACTIVITIES_CATEGORIES = "Activities_Categories";
	public static final String ACHIEVEMENTS_ACTIVITIES = "Achievements_Activities";
	
	public StaticDatabaseHelper(Context context) 
	{
		super(context, STATIC_DATABASE);
	}

	@Override
	public boolean checkDataBase() 
	{
		boolean result = super.checkDataBase();
		
		// An app update may ship newer static data than the copied database
		if (ChoosewellUtils.getVersionCode(myContext) > ChoosewellUtils.getDatabaseVersionCode(myContext)) {
			result = false;
		}
		
		return result;
	}

	@Override
	protected void copyDataBase() throws IOException 
	{
		super.copyDataBase();
		
		// Runs only after the base copy returns without an IOException, so a failed copy leaves
		// the stored database version code unchanged.
		ChoosewellUtils.updateDatabaseVersionCode(myContext);
	}

	public Rank getCurrentRank(long points)
	{
		return getCurrentRank(points, false);
	}
	
	/**
	 * Picks the enabled rank with the highest MinPoints that is not above points. With ranks at 0,
	 * 100 and 500, points 250 gives the 100 rank. Returns null when every enabled rank needs more
	 * points. With getNameOnly set, the result is a bare Rank with only Name filled.
	 */
	public Rank getCurrentRank(long points, boolean getNameOnly)
	{
		String sql = "SELECT * FROM " + RANKS + " WHERE ? >= MinPoints AND IsEnabled = 1 ORDER BY MinPoints DESC LIMIT 1";
		String[] params = {String.valueOf(points)};
		
		Rank result = null;
		Cursor cursor = myDataBase.rawQuery(sql, params);
		
		try {
			if (cursor.moveToNext()) {
				if (getNameOnly) {
					result = new Rank();
					result.setName(stringFromCursor(cursor, "Name"));
				}
				else {
					result = Rank.fromCursor(cursor);
				}
			}
		} finally {
			cursor.close();
		}
		
		return result;
	}

	/**
	 * Picks the lowest enabled MinPoints strictly above points, so with ranks at 0, 100 and 500,
	 * both 100 and 250 give the 500 rank. Returns null at or beyond the top rank.
	 */
	public Rank getNextRank(long points)
	{
		String sql = "SELECT * FROM " + RANKS + " WHERE ? < MinPoints AND IsEnabled = 1 ORDER BY MinPoints LIMIT 1";
		String[] params = {String.valueOf(points)};
		
		Cursor cursor = myDataBase.rawQuery(sql, params);
		
		try {
			if (!cursor.moveToNext()) {
				return null;
			}
			
			return Rank.fromCursor(cursor);
		} finally {
			cursor.close();
		}
	}
	
	/**
	 * Attaches the user database as requirementUdb and reads one row per enabled, undeleted
	 * activity that the medal requires, together with its Quantity. The completion count for the
	 * active profile then comes from a second query per row.
	 */
	public List<MedalRequirement> getRequirements(Context context, String medalId)
	{
		String udbName = "requirementUdb";
		attach(USER_DATABASE, udbName);
		
		String sql = "SELECT A.Name AS ActivityName, A1.Quantity AS Quantity, A.ActivityID AS AActivityID " +
								 "FROM " + ACHIEVEMENTS_ACTIVITIES + " A1 " +
								 "JOIN " + ACTIVITIES + " A ON A1.ActivityID = A.ActivityID " +
								 "LEFT JOIN ( " +
								 "SELECT ActivityID, COUNT(ActivityID) AS NumberOfTimesCompleted " +
								 "FROM " + udbName + ".Users_Activities " +
								 "GROUP BY ActivityID) UA ON A.ActivityID = UA.ActivityID " +
								 "WHERE AchievementID = ? AND " +
								 "A.IsEnabled = 1 AND A.IsDeleted = 0";
		
		String[] params = {medalId};
		Cursor cursor = myDataBase.rawQuery(sql, params);
		
		try {
			List<MedalRequirement> results = new ArrayList<MedalRequirement>();
			while (cursor.moveToNext()) {
				MedalRequirement medalRequirement = MedalRequirement.fromCursor(cursor);
				String activityId = medalRequirement.getActivityId();
				String userId = ChoosewellUtils.getActiveProfileId(context);
				String[] freqParams = {activityId, userId};
				String frequencySql = "SELECT COUNT(*) AS Frequency " +
															"FROM " + udbName + ".Users_Activities " +
															"WHERE ActivityID = ? AND UserID = ?";
				Cursor frequencyCursor = myDataBase.rawQuery(frequencySql, freqParams);
				// COUNT(*) always returns one row, so an activity the user never logged gets zero.
				if (frequencyCursor.moveToNext()) {
					medalRequirement.setNumberOfTimes(intFromCursor(frequencyCursor, "Frequency"));
				}
				frequencyCursor.close();
				results.add(medalRequirement);
			}
			
			return results;
		} finally {
			cursor.close();
			// Detaching in finally frees the alias even when a query throws; SQLite refuses to
			// attach a second database under an alias that is still in use.
			detach(udbName);
		}
	}

	public List<Medal> getNewMedals(Context context, UserDatabaseHelper udbHelper)
	{
		// A different alias from getRequirements is needed, because getMedal calls getRequirements
		// while medalUdb is still attached.
		String udbName = "medalUdb";
		attach(USER_DATABASE, udbName);
		
		UserProfile user = udbHelper.getActiveProfile();
		String userId = user.getUuid();
		
		// The inner query marks each requirement 1 when the user's count reaches Quantity. A
		// missing count is NULL, so the comparison fails and the CASE gives 0. The outer query
		// groups by achievement and reports 1 only when the sum equals the count: with 3
		// requirements of which 2 are met, the sum is 2 and the count is 3, giving 0.
		// Users_Activities and Users_Achievements are unqualified, so SQLite looks for them in
		// main and then in the attached databases.
		String sql = 
		"SELECT AchievementProgress.AchievementID AS MedalID, " +
		"CASE WHEN SUM(AchievementProgress.RequirementComplete) = COUNT(AchievementProgress.RequirementComplete) THEN 1 ELSE 0 END AS AllRequirementsComplete " +
		"FROM ( " +
			"SELECT A1.AchievementID, A1.ActivityID, A1.Quantity, UserActivityCount.NumberOfTimesCompleted, " +
			"CASE WHEN NumberOfTimesCompleted >= Quantity THEN 1 ELSE 0 END AS RequirementComplete " +
			"FROM " + ACHIEVEMENTS_ACTIVITIES + " A1 " +
			"JOIN " + ACTIVITIES + " A ON A1.ActivityID = A.ActivityID " +
			"LEFT JOIN ( " +
			"SELECT ActivityID, COUNT(*) AS NumberOfTimesCompleted " +
			"FROM Users_Activities UA " +
			"WHERE UA.UserID = ? " +
			"GROUP BY ActivityID " +
			") AS UserActivityCount ON A1.ActivityID = UserActivityCount.ActivityID " +
			"JOIN " + ACHIEVEMENTS + " A2 ON A2.AchievementID = A1.AchievementID " +
			"WHERE A.IsEnabled = 1 " +
			"AND A.IsDeleted = 0 " +
			"AND ";
		
		String gender = user.getGender();
		sql += "(";
		// Unisex medals always qualify. Male or Female adds the matching code, and any other
		// gender value, null included, keeps only U.
		sql += "A2.Gender = 'U'";
		if ("Male".equals(gender)) {
			sql += " OR A2.Gender = 'M'";
		}
		else if ("Female".equals(gender)) {
			sql += " OR A2.Gender = 'F'";
		}
		
		sql += ")" + " AND "; 
		
		// DATE('now') is the UTC date as YYYY-MM-DD text. BETWEEN includes both ends, but the
		// one-sided cases exclude the known bound itself.
		sql += "((DATE('now') BETWEEN A2.StartDate AND A2.EndDate) OR " +
			"(A2.StartDate IS NULL AND DATE('now') < A2.EndDate) OR " +
			"(A2.EndDate IS NULL AND DATE('now') > A2.StartDate) OR " +
			"(A2.StartDate IS NULL AND A2.EndDate IS NULL)) " +
			") AS AchievementProgress " +
		"WHERE AchievementProgress.AchievementID NOT IN " + // Check the achievement ID against the table that holds the completed medals
		"(SELECT AchievementID " +
		"FROM Users_Achievements UA1 " +
		"WHERE UA1.UserID = ? " +
		") " +
		"GROUP BY AchievementProgress.AchievementID";
		
		// Bound in order: the first ? filters the activity counts and the second filters the
		// medals the user already holds.
		String[] params = {userId, userId};
		Cursor cursor = myDataBase.rawQuery(sql, params);
		
		try {
			List<Medal> results = new ArrayList<Medal>();
			while (cursor.moveToNext()) {
				int completedAllRequirements = intFromCursor(cursor, "AllRequirementsComplete");
				if (completedAllRequirements > 0) {
					String medalId = stringFromCursor(cursor, "MedalID");
					Medal medal = getMedal(context, medalId);
					
					// getMedal returns null for a disabled or deleted achievement, so such medals
					// are left out.
					if (medal != null) {
						results.add(medal);
					}
				}
			}
			
			return results;
		} finally {
			cursor.close();
			detach(udbName);
		}
	}
	
	/**
	 * Returns null unless the achievement is enabled and not deleted. Building each medal runs
	 * getRequirements, which attaches and detaches the user database once per medal.
	 */
	public Medal getMedal(Context context, String medalId)
	{
		String[] params = {medalId};
		Cursor cursor = myDataBase.query(ACHIEVEMENTS, null, "IsEnabled = 1 AND " +
														"IsDeleted = 0 AND " +
														"AchievementID = ?", params, null, null, null);
		
		try {
			if (!cursor.moveToNext()) {
				return null;
			}
			
			Medal medal = Medal.fromCursor(cursor);
			
			List<MedalRequirement> medalRequirements = getRequirements(context, medal.getUuid());
			medal.setRequirements(medalRequirements);
			
			return medal;
		} finally {
			cursor.close();
		}
	}
	
	/**
	 * Filters by visibility, enabled, deleted and the given gender, ordered by DisplayOrder, but
	 * applies no date window. Each ID then goes through getMedal, which runs the requirement
	 * queries again for that medal.
	 */
	public List<Medal> getAllMedals(Context context, String gender)
	{
		List<Medal> results = new ArrayList<Medal>();
		
		String sql = "SELECT AchievementID FROM achievements WHERE ";
		
		sql += "(Gender = 'U'";
		if ("Male".equals(gender)) {
			sql += " OR Gender = 'M'";
		}
		else if ("Female".equals(gender)) {
			sql += " OR Gender = 'F'";
		}
		
		sql += ")" + " AND ";
		
		sql += "IsVisible = 1 AND IsEnabled = 1 AND IsDeleted = 0 ";				
		sql += "ORDER BY DisplayOrder";
		
		Cursor cursor = myDataBase.rawQuery(sql, null);
		
		try {
			while (cursor.moveToNext()) {
				String id = stringFromCursor(cursor, "AchievementID");
				Medal item = getMedal(context, id);
				results.add(item);
			}
		} finally {
			cursor.close();
		}
		
		return results;
	}
	
	/**
	 * Returns null when the rank does not exist or is disabled.
	 */
	public Rank getRank(String rankId)
	{
		String[] params = {rankId};
		Rank result = null;
		Cursor cursor = myDataBase.query(RANKS, null, "IsEnabled = 1 AND RankID = ?", params, null, null, null);
		
		try {
			if (!cursor.moveToNext()) {
				return result;
			}
			
			result = Rank.fromCursor(cursor);
		} finally {
			cursor.close();
		}
		
		return result;
	}
	
	public List<String> getCategoryIds()
	{
		List<String> results = new ArrayList<String>();
		
		final String COLUMN_NAME = "CategoryID";
		
		Cursor cursor = myDataBase.query(CATEGORIES, new String[] {COLUMN_NAME}, "IsEnabled = 1", null, null, null, "DisplayOrder");
		
		try {
			while (cursor.moveToNext()) {
				String id = stringFromCursor(cursor, COLUMN_NAME);
				results.add(id);
			}
		} finally {
			cursor.close();
		}
		
		return results;
	}
	
	/**
	 * Returns text that begins with WHERE. Unless the category is ALL, it contains one CategoryID
	 * placeholder, which the caller must bind. tableName prefixes only CategoryID; the other
	 * columns stay unqualified.
	 */
	public String getCategoryConditions(CharSequence categoryId, UserDatabaseHelper udbHelper, String tableName)
	{
		String where = "WHERE IsVisible = 1 AND IsEnabled = 1 AND IsDeleted = 0";
		UserProfile user = udbHelper.getActiveProfile();
		
		if (!Category.ALL.equals(categoryId)) {
			where += " AND ";
			if (tableName != null) {
				where = where + tableName + ".";
			}
			where = where + "CategoryID = ?";
		}
		
		where += " AND (Gender = 'U'";
		String gender = user.getGender();
		if ("Male".equals(gender)) {
			where += " OR Gender = 'M'";
		}
		else if ("Female".equals(gender)) {
			where += " OR Gender = 'F'";
		}
		where += ")";
		
		where += " AND ";
		where += "((DATE('now') BETWEEN StartDate AND EndDate) OR " +
						 "(StartDate IS NULL AND DATE('now') < EndDate) OR " +
						 "(EndDate IS NULL AND DATE('now') > StartDate) OR " +
						 "(StartDate IS NULL AND EndDate IS NULL))";
		
		Date userBirthdate = user.getBirthDate();
		
		// A missing birth date, or one at or before time zero, skips the age filter entirely.
		if (userBirthdate != null && userBirthdate.getTime() > 0L) {
			Calendar birthdate = Calendar.getInstance();
			birthdate.setTime(userBirthdate);
			Calendar now = Calendar.getInstance();

			// Age in whole years, one less if this year's birthday hasn't come yet
			int age = now.get(Calendar.YEAR) - birthdate.get(Calendar.YEAR);
			if (birthdate.get(Calendar.MONTH) > now.get(Calendar.MONTH) ||
					birthdate.get(Calendar.MONTH) == now.get(Calendar.MONTH) && birthdate.get(Calendar.DAY_OF_MONTH) > now.get(Calendar.DAY_OF_MONTH)) {
				// Born in month 8 on day 15 and today is month 8, day 10 with a year difference of
				// 24: the months match and 15 > 10, so age becomes 23.
				age--;
			}
			
			where += " AND ";
			where += "((" + age + " >= MinAge AND " + age + " <= MaxAge) OR " +
							 "(" + age + " >= MinAge AND MaxAge IS NULL) OR " +
							 "(" + age + " <= MaxAge AND MinAge IS NULL) OR" +
							 " (MinAge IS NULL AND MaxAge IS NULL))";
		}

		
		return where;
	}

	/**
	 * The _id alias supplies the column that Android's CursorAdapter requires. For ALL there is no
	 * join and no parameter, and "AC" goes unused because no CategoryID condition is added. The
	 * caller owns the returned cursor and must close it.
	 */
	public Cursor getCategoryCursor(CharSequence categoryId, UserDatabaseHelper udbHelper)
	{
		String sql = "SELECT A.ActivityId AS _id, A.ActivityID AS ActivityID, ";
		boolean hasCategory = !Category.ALL.equals(categoryId);
		if (hasCategory) {
			sql += "AC.CategoryID AS CategoryID, ";
		}
		sql += "Name, Points FROM " + ACTIVITIES + " A ";
		
		String[] params = null;
		if (hasCategory) {
			params = new String[] {categoryId.toString()};
			sql += "JOIN " + ACTIVITIES_CATEGORIES + " AC ON A.ActivityID = AC.ActivityID ";
		}
	
		sql += getCategoryConditions(categoryId, udbHelper, "AC");
		
		return myDataBase.rawQuery(sql, params);
	}

	public Category getCategory(String categoryId)
	{
		Category result = null;
		String[] params = {categoryId};
		Cursor cursor = myDataBase.query(CATEGORIES, null, "IsEnabled = 1 AND CategoryID = ?", params, null, null, null);
		
		try {
			if (!cursor.moveToNext()) {
				return result;
			}
			
			result = Category.fromCursor(cursor);
		} finally {
			cursor.close();
		}
		
		return result;
		
	}
	
	/**
	 * Applies the same filters as getCategoryCursor. Activities in a category come in the
	 * category's DisplayOrder, and ALL sorts them by name.
	 */
	public List<Activity> getActivities(String category, UserDatabaseHelper udbHelper)
	{
		List<Activity> result = new ArrayList<Activity>();
		String[] params = null;
		String conditions = getCategoryConditions(category, udbHelper, "AC");
		
		String sql = "SELECT A.* FROM " + ACTIVITIES + " A ";
		String orderBy = "A.Name";
		if (!Category.ALL.equals(category)) {
			params = new String[] {category};
			sql += "JOIN " + ACTIVITIES_CATEGORIES + " AC ON A.ActivityID = AC.ActivityID ";
			orderBy = "AC.DisplayOrder";
		}
		
		Cursor cursor = myDataBase.rawQuery(sql + conditions + " ORDER BY " + orderBy, params);
		
		try {
			while (cursor.moveToNext()) {
				Activity instance = Activity.fromCursor(cursor);
				result.add(instance);
			}
		} finally {
			cursor.close();
		}
		
		return result;
	}
	
	/**
	 * Matches only on ID, so disabled or deleted activities are still returned. udbHelper then
	 * fills in how often the user has logged the activity.
	 */
	public Activity getActivity(String uuid, UserDatabaseHelper udbHelper)
	{
		Activity result = null;
		
		String[] params = {uuid};
		Cursor cursor = myDataBase.query(ACTIVITIES, null, "ActivityID = ?", params, null, null, null);
		
		try {
			if (!cursor.moveToNext()) {
				return result;
			}
			
			result = Activity.fromCursor(cursor);
			udbHelper.populateActivityFrequency(result);
		} finally {
			cursor.close();
		}
		
		return result;
	}

}
