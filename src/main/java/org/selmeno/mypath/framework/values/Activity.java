/*
 * Holds one activity row copied from a database cursor by fromCursor, which reads each column by
 * name through SqliteSupport helpers. The class declares no setters for the row fields, so within
 * the code here fromCursor is the only place they get values. count is the exception: it has no
 * column, stays 0 after fromCursor, and holds whatever number a caller later stores with setCount.
 */
package org.selmeno.mypath.framework.values;

import android.database.Cursor;

import java.util.Date;

import org.selmeno.mypath.database.SqliteSupport;

public class Activity {
	private String uuid;
	private String name;
	private String description;
	private String didYouKnow;
	private String learnMoreUrl;
	private int points;
	private Date startDate;
	private Date endDate;
	private String gender;
	private int minAge;
	private int maxAge;
	private boolean visible;
	private boolean enabled;
	private boolean deleted;
	private Date createdOn;
	private Date modifiedOn;
	/**
	 * Not filled by fromCursor; it stays 0 until setCount is called.
	 */
	private int count;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getUuid() {
		return uuid;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getDidYouKnow() {
		return didYouKnow;
	}

	public String getLearnMoreUrl() {
		return learnMoreUrl;
	}

	public int getPoints() {
		return points;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public String getGender() {
		return gender;
	}

	public int getMinAge() {
		return minAge;
	}

	public int getMaxAge() {
		return maxAge;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public Date getCreatedOn() {
		return createdOn;
	}

	public Date getModifiedOn() {
		return modifiedOn;
	}

	/**
	 * Reads the cursor's current row, so the caller must move the cursor onto a row first. Each
	 * column is looked up by its string name, so renaming a column in the query means changing the
	 * matching string here. The returned object carries a count of 0.
	 */
	public static Activity fromCursor(Cursor c) {
		Activity activity = new Activity();
		activity.uuid = SqliteSupport.stringFromCursor(c, "ActivityID");
		activity.name = SqliteSupport.stringFromCursor(c, "Name");
		activity.description = SqliteSupport.stringFromCursor(c, "Description");
		activity.didYouKnow = SqliteSupport.stringFromCursor(c, "DidYouKnow");
		activity.learnMoreUrl = SqliteSupport.stringFromCursor(c, "LearnMoreURL");
		activity.points = SqliteSupport.intFromCursor(c, "Points");
		// Both date bounds and both audit dates go through dateFromCursor, while the three flags
		// below go through booleanFromCursor.
		activity.startDate = SqliteSupport.dateFromCursor(c, "StartDate");
		activity.endDate = SqliteSupport.dateFromCursor(c, "EndDate");
		activity.gender = SqliteSupport.stringFromCursor(c, "Gender");
		activity.minAge = SqliteSupport.intFromCursor(c, "MinAge");
		activity.maxAge = SqliteSupport.intFromCursor(c, "MaxAge");
		activity.visible = SqliteSupport.booleanFromCursor(c, "IsVisible");
		activity.enabled = SqliteSupport.booleanFromCursor(c, "IsEnabled");
		activity.deleted = SqliteSupport.booleanFromCursor(c, "IsDeleted");
		activity.createdOn = SqliteSupport.dateFromCursor(c, "CreatedOn");
		activity.modifiedOn = SqliteSupport.dateFromCursor(c, "ModifiedOn");
		return activity;
	}
}
