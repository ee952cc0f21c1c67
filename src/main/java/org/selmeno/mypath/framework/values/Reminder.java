/*
 * Holds a reminder linked to an activity, built either from a cursor row or from a ContentValues
 * map that uses the same key names. Neither factory sets activityName, so the caller must supply
 * it with setActivityName. activityId, frequency and remindOn can also be changed after
 * construction.
 */
package org.selmeno.mypath.framework.values;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import org.selmeno.mypath.database.SqliteSupport;

public class Reminder {
	private String uuid;
	private String activityId;
	private String activityName;
	private int frequency;
	private int streakCount;
	private Date remindOn;
	private Date lastCompletedOn;
	private Date createdOn;

	public String getUuid() {
		return uuid;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public int getStreakCount() {
		return streakCount;
	}

	public Date getRemindOn() {
		return remindOn;
	}

	public void setRemindOn(Date remindOn) {
		this.remindOn = remindOn;
	}

	public Date getLastCompletedOn() {
		return lastCompletedOn;
	}

	public Date getCreatedOn() {
		return createdOn;
	}

	/**
	 * Uses the same key names as fromContentValues. Dates come through dateFromCursor, and
	 * activityName is left unset.
	 */
	public static Reminder fromCursor(Cursor c) {
		Reminder reminder = new Reminder();
		reminder.uuid = SqliteSupport.stringFromCursor(c, "ReminderID");
		reminder.activityId = SqliteSupport.stringFromCursor(c, "ActivityID");
		reminder.frequency = SqliteSupport.intFromCursor(c, "Frequency");
		reminder.streakCount = SqliteSupport.intFromCursor(c, "StreakCount");
		reminder.remindOn = SqliteSupport.dateFromCursor(c, "RemindOn");
		reminder.lastCompletedOn = SqliteSupport.dateFromCursor(c, "LastCompletedOn");
		reminder.createdOn = SqliteSupport.dateFromCursor(c, "CreatedOn");
		return reminder;
	}

	/**
	 * Dates are stored as epoch milliseconds and rebuilt with new Date(long), so every date here
	 * is non-null. getAsInteger and getAsLong return boxed values that are unboxed here, so a
	 * missing or null key throws NullPointerException.
	 */
	public static Reminder fromContentValues(ContentValues v) {
		Reminder r = new Reminder();
		r.uuid = v.getAsString("ReminderID");
		r.activityId = v.getAsString("ActivityID");
		r.frequency = v.getAsInteger("Frequency");
		r.streakCount = v.getAsInteger("StreakCount");
		r.lastCompletedOn = new Date(v.getAsLong("LastCompletedOn"));
		r.createdOn = new Date(v.getAsLong("CreatedOn"));
		r.remindOn = new Date(v.getAsLong("RemindOn"));
		return r;
	}
}
