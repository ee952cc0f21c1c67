/*
 * Holds one category row read from a cursor by fromCursor. all() builds a synthetic "All" category
 * that has no row: its uuid is the ALL constant rather than a database id.
 */
package org.selmeno.mypath.framework.values;

import android.database.Cursor;

import java.util.Date;

import org.selmeno.mypath.database.SqliteSupport;

public class Category {
	/**
	 * all() copies this value into uuid, so a caller can recognise the synthetic category by
	 * comparing its uuid with ALL.
	 */
	public static String ALL = "ALL";

	private String uuid;
	private String name;
	private byte[] image;
	private int displayOrder;
	private boolean enabled;
	private Date createdOn;
	private Date modifiedOn;

	public String getUuid() {
		return uuid;
	}

	public String getName() {
		return name;
	}

	public byte[] getImage() {
		return image;
	}

	public int getDisplayOrder() {
		return displayOrder;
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

	public static Category fromCursor(Cursor c) {
		Category category = new Category();
		category.uuid = SqliteSupport.stringFromCursor(c, "CategoryID");
		category.name = SqliteSupport.stringFromCursor(c, "Name");
		category.image = SqliteSupport.blobFromCursor(c, "Image");
		category.displayOrder = SqliteSupport.intFromCursor(c, "DisplayOrder");
		category.enabled = SqliteSupport.booleanFromCursor(c, "IsEnabled");
		category.createdOn = SqliteSupport.dateFromCursor(c, "CreatedOn");
		category.modifiedOn = SqliteSupport.dateFromCursor(c, "ModifiedOn");
		return category;
	}

	public static Category all() {
		Category c = new Category();
		c.uuid = ALL;
		c.name = "All";
		// The synthetic category has no image, so code showing getImage must cope with null.
		c.image = null;
		c.displayOrder = 999;
		c.enabled = true;
		// createdOn and modifiedOn point to the same Date instance, so changing one through its
		// getter changes the other.
		c.createdOn = new Date();
		c.modifiedOn = c.createdOn;
		return c;
	}
}
