/*
 * Result of one license check: the decrypted License, or null when the check failed, plus four
 * separate outcomes that isValid combines.
 */
package com.telrovex.stclicker.license;

public class LicenseInfo {
	private License license;
	/**
	 * True when the current date is before the start or after the end of validity, or when
	 * checking failed.
	 */
	private boolean isExpired;
	private boolean isValidForUser;
	private boolean isValidForVersion;
	private boolean isValidLicenseType;
	
	public LicenseInfo(License license, boolean isExpired, boolean isValidForUser, boolean isValidForVersion,
			boolean isValidLicenseType) {
		super();
		this.license = license;
		this.isExpired = isExpired;
		this.isValidForUser = isValidForUser;
		this.isValidForVersion = isValidForVersion;
		this.isValidLicenseType = isValidLicenseType;
	}

	public License getLicense() {
		return license;
	}

	/**
	 * True only when not expired and the user, version and type checks all passed, so a result
	 * built after a failed check is always invalid.
	 */
	public boolean isValid() {
		if(isExpired || !isValidForUser || !isValidForVersion || !isValidLicenseType) {
			return false;
		}
		return true;
	}
	
	public boolean isExpired() {
		return isExpired;
	}

	public boolean isValidForUser() {
		return isValidForUser;
	}

	public boolean isValidForVersion() {
		return isValidForVersion;
	}

	public boolean isValidLicenseType() {
		return isValidLicenseType;
	}
	
	

	@Override
	public String toString() {
		return new StringBuilder("LicenseInfo [license=").append(license).append(", isExpired=").append(isExpired)
				.append(", isValidForUser=").append(isValidForUser).append(", isValidForVersion=")
				.append(isValidForVersion).append(", isValidLicenseType=").append(isValidLicenseType).append("]")
				.toString();
	}

}
