/*
 * Holds a user's profile and turns it into a ContentValues map for storage. The one-argument
 * constructor stamps createdDate and modifiedDate with the current time. The full constructor runs
 * it first and then overwrites both stamps with the passed dates, so they can end up null.
 * toContentValues turns each Date into epoch milliseconds, or null when it is unset, and turns
 * emailOptIn into 1 or 0. Its keys differ from the field names, for example birthDate becomes
 * DateOfBirth. full is changed only by setFull and is not written by toContentValues.
 */
package org.selmeno.mypath.framework.values;

import android.content.ContentValues;

import java.util.Date;

public class UserProfile {
	private String uuid;

	private String firstName;
	private String lastName;
	private String email;
	private String gender;
	private String postalCode;
	private Date birthDate;

	private boolean emailOptIn;
	private int termsVersion;
	private Date termsAcceptedDate;
	private Date synchronizedDate;

	private Date createdDate;
	private Date modifiedDate;

	/**
	 * Kept only in memory; toContentValues does not include it.
	 */
	private boolean full;

	public String getUuid() {
		return uuid;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	/**
	 * Joins the names with a space. "Ann" and "Lee" give "Ann Lee". "Ann" with a null last name
	 * gives "Ann " with a trailing space. A null first name with "Lee" gives "Lee". If both are
	 * null the result is null.
	 */
	public String getFullName() {
		String fullName = null;
		if (this.firstName != null) {
			fullName = this.firstName;
		}
		if (fullName != null) {
			fullName += " ";
		}
		if (this.lastName != null) {
			fullName = fullName == null ? this.lastName : fullName + this.lastName;
		}
		return fullName;
	}

	public String getEmail() {
		return email;
	}

	public String getGender() {
		return gender;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public Date getBirthDate() {
		return birthDate;
	}

	public boolean isEmailOptIn() {
		return emailOptIn;
	}

	public int getTermsVersion() {
		return termsVersion;
	}

	public Date getTermsAcceptedDate() {
		return termsAcceptedDate;
	}

	public Date getSynchronizedDate() {
		return synchronizedDate;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

	public boolean isFull() {
		return full;
	}

	public void setFull(boolean full) {
		this.full = full;
	}

	public UserProfile(String uuid) {
		this.uuid = uuid;
		// createdDate and modifiedDate share one Date instance.
		this.createdDate = new Date();
		this.modifiedDate = this.createdDate;
	}

	public UserProfile(String uuid, String firstName, String lastName, String email, String gender, String postalCode,
			Date birthDate, boolean emailOptIn, int termsVersion, Date termsAcceptedDate, Date synchronizedDate,
			Date createdDate, Date modifiedDate) {
		this(uuid);
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
		this.gender = gender;
		this.postalCode = postalCode;
		this.birthDate = birthDate;
		this.emailOptIn = emailOptIn;
		this.termsVersion = termsVersion;
		this.termsAcceptedDate = termsAcceptedDate;
		this.synchronizedDate = synchronizedDate;
		// Replaces the timestamps set by this(uuid). Null arguments leave them null, and
		// toContentValues then writes null for them.
		this.createdDate = createdDate;
		this.modifiedDate = modifiedDate;
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("UserID", this.uuid);
		values.put("FirstName", this.firstName);
		values.put("LastName", this.lastName);
		values.put("Email", this.email);
		values.put("Gender", this.gender);
		values.put("PostalCode", this.postalCode);
		// The conditional has type Long, so put(String, Long) stores null for a missing date
		// rather than 0.
		values.put("DateOfBirth", this.birthDate == null ? null : this.birthDate.getTime());
		// Stored as the integer 1 or 0 rather than a boolean.
		values.put("EmailOptIn", this.emailOptIn ? 1 : 0);
		values.put("TOSVersion", this.termsVersion);
		values.put("TOSAcceptedOn", this.termsAcceptedDate == null ? null : this.termsAcceptedDate.getTime());
		values.put("SynchronizedOn", this.synchronizedDate == null ? null : this.synchronizedDate.getTime());
		values.put("CreatedOn", this.createdDate == null ? null : this.createdDate.getTime());
		values.put("ModifiedOn", this.modifiedDate == null ? null : this.modifiedDate.getTime());
		return values;
	}
}
