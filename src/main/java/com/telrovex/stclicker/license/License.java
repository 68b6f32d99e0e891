/*
 * Serializable record of one license's terms: product type, user id, version pattern, an int
 * smsSupport value, and validity start and end dates held as text, all set once in the
 * constructor.
 */
package com.telrovex.stclicker.license;

import java.io.Serializable;

public class License implements Serializable {
	/**
	 * A fixed serial version lets a License encrypted into a license file still deserialize after
	 * this class is recompiled, as long as its fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private LicenseType licenseType;
	private String userId;
	private String version;
	private int smsSupport;
	/**
	 * LicenseChecker parses both dates with the pattern yyyyMMdd, so each must be eight digits:
	 * year, then month, then day.
	 */
	private String validFrom;
	private String validTo;
	
	public License(LicenseType licenseType, String userId, String version, int smsSupport, String validFrom,
			String validTo) {
		super();
		this.licenseType = licenseType;
		this.userId = userId;
		this.version = version;
		this.smsSupport = smsSupport;
		this.validFrom = validFrom;
		this.validTo = validTo;
	}

	public LicenseType getLicenseType() {
		return licenseType;
	}

	public String getUserId() {
		return userId;
	}

	public String getVersion() {
		return version;
	}

	public int getSmsSupport() {
		return smsSupport;
	}

	public String getValidFrom() {
		return validFrom;
	}

	public String getValidTo() {
		return validTo;
	}

	@Override
	public String toString() {
		return new StringBuilder("License [licenseType=").append(licenseType).append(", userId=").append(userId)
				.append(", version=").append(version).append(", smsSupport=").append(smsSupport).append(", validFrom=")
				.append(validFrom).append(", validTo=").append(validTo).append("]").toString();
	}

	
}
