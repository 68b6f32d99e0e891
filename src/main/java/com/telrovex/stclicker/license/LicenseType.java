/*
 * Product types a license can be issued for; there is one so far.
 */
package com.telrovex.stclicker.license;

public enum LicenseType {
	ST_CLICKER
}
