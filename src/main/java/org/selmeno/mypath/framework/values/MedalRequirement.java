/*
 * Pairs an activity with the quantity a medal needs. quantity comes from the cursor, while
 * numberOfTimes is set afterwards by the caller.
 */
package org.selmeno.mypath.framework.values;

import android.database.Cursor;

import org.selmeno.mypath.database.SqliteSupport;

public class MedalRequirement {
	private String activityId;
	private String name;
	private int quantity;
	private int numberOfTimes;

	public String getActivityId() {
		return activityId;
	}

	public String getName() {
		return name;
	}

	public int getQuantity() {
		return quantity;
	}

	public int getNumberOfTimes() {
		return numberOfTimes;
	}

	public void setNumberOfTimes(int numberOfTimes) {
		this.numberOfTimes = numberOfTimes;
	}

	public static MedalRequirement fromCursor(Cursor c) {
		MedalRequirement mr = new MedalRequirement();
		mr.activityId = SqliteSupport.stringFromCursor(c, "AActivityID");
		mr.name = SqliteSupport.stringFromCursor(c, "ActivityName");
		mr.quantity = SqliteSupport.intFromCursor(c, "Quantity");
		return mr;
	}

	/**
	 * With numberOfTimes 3 and quantity 3 this is true, and with 2 it is false. While
	 * numberOfTimes is still 0, a quantity of 0 already counts as complete.
	 */
	public boolean isComplete() {
		return getNumberOfTimes() >= getQuantity();
	}
}
