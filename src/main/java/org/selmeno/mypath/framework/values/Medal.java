/*
 * Holds one achievement row read by fromCursor, whose id comes from the AchievementID column,
 * together with a list of MedalRequirement objects that fromCursor does not fill. Callers attach
 * requirements with setRequirements or by adding to the list from getRequirements. isComplete
 * checks that list, so the requirements and their counts must be loaded before it gives a
 * meaningful answer.
 */
package org.selmeno.mypath.framework.values;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.selmeno.mypath.database.SqliteSupport;

public class Medal {
	private String uuid;
	/**
	 * Starts empty rather than null, but fromCursor overwrites it with whatever the Name column
	 * yields.
	 */
	private String name = "";
	private String description;
	private int points;
	private boolean enabled;
	private boolean visible;
	private boolean deleted;
	private int displayOrder;
	private String gender;
	private Date startDate;
	private Date endDate;
	private Date createdOn;
	private Date modifiedOn;
	private byte[] image;

	/**
	 * getRequirements returns this same list object, so items a caller adds to it are seen by
	 * isComplete.
	 */
	private List<MedalRequirement> requirements = new ArrayList<MedalRequirement>();

	/**
	 * Returns false at the first incomplete requirement and true otherwise. With requirements of 5
	 * of 5 and 2 of 3, the second makes it false. An empty list gives true.
	 */
	public boolean isComplete() {
		for (MedalRequirement r : this.requirements) {
			if (!r.isComplete()) {
				return false;
			}
		}
		return true;
	}

	public String getUuid() {
		return uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public int getPoints() {
		return points;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public Date getCreatedOn() {
		return createdOn;
	}

	public Date getModifiedOn() {
		return modifiedOn;
	}

	public byte[] getImage() {
		return image;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public int getDisplayOrder() {
		return displayOrder;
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

	public static Medal fromCursor(Cursor c) {
		Medal medal = new Medal();
		medal.uuid = SqliteSupport.stringFromCursor(c, "AchievementID");
		medal.name = SqliteSupport.stringFromCursor(c, "Name");
		medal.description = SqliteSupport.stringFromCursor(c, "Description");
		medal.points = SqliteSupport.intFromCursor(c, "Points");
		medal.enabled = SqliteSupport.booleanFromCursor(c, "IsEnabled");
		medal.visible = SqliteSupport.booleanFromCursor(c, "IsVisible");
		medal.deleted = SqliteSupport.booleanFromCursor(c, "IsDeleted");
		medal.displayOrder = SqliteSupport.intFromCursor(c, "DisplayOrder");
		medal.gender = SqliteSupport.stringFromCursor(c, "Gender");
		medal.startDate = SqliteSupport.dateFromCursor(c, "StartDate");
		medal.endDate = SqliteSupport.dateFromCursor(c, "EndDate");
		medal.createdOn = SqliteSupport.dateFromCursor(c, "CreatedOn");
		medal.modifiedOn = SqliteSupport.dateFromCursor(c, "ModifiedOn");
		medal.image = SqliteSupport.blobFromCursor(c, "Image");
		return medal;
	}

	public List<MedalRequirement> getRequirements() {
		return requirements;
	}

	/**
	 * Replaces the list. A null argument makes the for-each in isComplete throw
	 * NullPointerException.
	 */
	public void setRequirements(List<MedalRequirement> requirements) {
		this.requirements = requirements;
	}
}
