/*
 * Holds one rank row mapped from a cursor: a name, a message, a minPoints to maxPoints span, an
 * enabled flag, timestamps and an image. name starts as an empty string and is the only field with
 * a setter. Every other field is set only by fromCursor.
 */
package org.selmeno.mypath.framework.values;

import android.database.Cursor;

import java.util.Date;

import org.selmeno.mypath.database.SqliteSupport;

public class Rank {
	private String uuid;
	/**
	 * Empty rather than null until fromCursor or setName replaces it.
	 */
	private String name = "";
	private String message;
	private int minPoints;
	private int maxPoints;
	private boolean enabled;
	private Date createdOn;
	private Date modifiedOn;
	/**
	 * Raw bytes from the Image column. The getter returns this same array object, so a caller that
	 * edits the bytes changes this rank.
	 */
	private byte[] image;

	public String getUuid() {
		return uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMessage() {
		return message;
	}

	public int getMinPoints() {
		return minPoints;
	}

	public int getMaxPoints() {
		return maxPoints;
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

	/**
	 * Maps the current row of a rank query. minPoints and maxPoints are copied as stored, with no
	 * check that min is not above max.
	 */
	public static Rank fromCursor(Cursor c) {
		Rank rank = new Rank();
		rank.uuid = SqliteSupport.stringFromCursor(c, "RankID");
		rank.name = SqliteSupport.stringFromCursor(c, "Name");
		rank.message = SqliteSupport.stringFromCursor(c, "Message");
		rank.minPoints = SqliteSupport.intFromCursor(c, "MinPoints");
		rank.maxPoints = SqliteSupport.intFromCursor(c, "MaxPoints");
		rank.enabled = SqliteSupport.booleanFromCursor(c, "IsEnabled");
		rank.createdOn = SqliteSupport.dateFromCursor(c, "CreatedOn");
		rank.modifiedOn = SqliteSupport.dateFromCursor(c, "ModifiedOn");
		rank.image = SqliteSupport.blobFromCursor(c, "Image");
		return rank;
	}
}
