/*
 * Decides whether a license file grants the requested product type, user and version, and whether
 * the current date lies inside its validity range. isLicensed reads six serialized byte arrays,
 * unwraps a symmetric key with a user-derived XOR key, and uses that key to decrypt a private key
 * and the License. The private key then decrypts the type, user id and version fields, and the
 * current date comes from NTP servers, with the local clock as fallback.
 */
package com.telrovex.stclicker.license;

import com.telrovex.common.encryption.AsymmetricEncryptionUtils;
import com.telrovex.common.encryption.SerializerUtil;
import com.telrovex.common.encryption.SymmetricEncryptionUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.InetAddress;
import java.security.PrivateKey;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.SecretKey;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class LicenseChecker {
	static final Logger LOGGER = LogManager.getLogger(LicenseChecker.class);
	
	public static LicenseInfo isLicensed(String licenseFile, LicenseType inputLicenseType, String inputUserId, String inputVersion) throws Exception {
		LicenseInfo licInfo = null;
		try {
			// The XOR key is "Key_" followed by the caller's user id, so unwrapping the symmetric
			// key depends on that id.
			String key = new StringBuilder("Key_").append(inputUserId).toString();
			FileInputStream fis = new FileInputStream(licenseFile);
			// These six reads must follow the order in which the file was written, and each object
			// read is cast to byte[].
			byte[] encryptedSymmetricKey = (byte[]) SerializerUtil.readObjectFromStream(fis);
			byte[] encryptedPrivateKey = (byte[]) SerializerUtil.readObjectFromStream(fis);
			byte[] encryptedLicense = (byte[]) SerializerUtil.readObjectFromStream(fis);
			byte[] encryptLicenseType = (byte[]) SerializerUtil.readObjectFromStream(fis);
			byte[] encryptUserId = (byte[]) SerializerUtil.readObjectFromStream(fis);
			byte[] encryptVersion = (byte[]) SerializerUtil.readObjectFromStream(fis);
			fis.close();
			
			SecretKey symmetricKey = SerializerUtil.<SecretKey>deserialize(SymmetricEncryptionUtils.xorKey(encryptedSymmetricKey, key));
			PrivateKey privateKey = SymmetricEncryptionUtils.decryptToObject(encryptedPrivateKey, symmetricKey); 
			License license = SymmetricEncryptionUtils.decryptToObject(encryptedLicense, symmetricKey);
			
			LicenseType licenseType = AsymmetricEncryptionUtils.decryptToObject(encryptLicenseType, privateKey);
			String licenseUserId = AsymmetricEncryptionUtils.decryptToObject(encryptUserId, privateKey);
			String licenseVersion = AsymmetricEncryptionUtils.decryptToObject(encryptVersion, privateKey);
			
			boolean isLicenseTypeMatch = inputLicenseType.equals(licenseType);
			boolean isUserIdMatch = inputUserId.equalsIgnoreCase(licenseUserId);
			boolean isVersionMatch = isVersionMatch(inputVersion, licenseVersion);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			Date validFrom = sdf.parse(license.getValidFrom());
			Date validTo = sdf.parse(license.getValidTo());
			Date currentDate = getCurrentDate();
			boolean isExpired = currentDate.before(validFrom) || currentDate.after(validTo);
			
			licInfo = new LicenseInfo(license, isExpired, isUserIdMatch, isVersionMatch, isLicenseTypeMatch);
		} catch(FileNotFoundException e) {
			throw e;
		} catch (Exception e) {
			licInfo = new LicenseInfo(null, true, false, false, false);
		}
		return licInfo;
	}
	
	/**
	 * Only as many segments as the license version has are compared, and "*" matches any segment.
	 * License 1.* accepts 1.0.0 and rejects 2.0, and an input with fewer segments throws, which
	 * isLicensed turns into a failed result.
	 */
	private static boolean isVersionMatch(String inputVersion, String licenseVersion) {
		String[] licenseVersionSegments = licenseVersion.split("\\.");
		String[] inputVersionSegments = inputVersion.split("\\.");
		for(int i=0; i<licenseVersionSegments.length; i++) {
			if(!"*".equalsIgnoreCase(licenseVersionSegments[i]) && !inputVersionSegments[i].equalsIgnoreCase(licenseVersionSegments[i])) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Servers are tried in order until one answers; the comma-separated ntp.servers system
	 * property replaces the built-in list. If none answers, the local clock is used.
	 */
	public static Date getCurrentDate() {
		Date toReturn = null;
		String servers[] = {"time.nist.gov", "time-a.nist.gov", "time-b.nist.gov", 
				"nist1-ny.ustiming.org", "nist1-chi.ustiming.org", "nist.expertsmi.com"};
		if (System.getProperty("ntp.servers") != null) {
			servers = System.getProperty("ntp.servers").split(",");
		}
		for(String server : servers) {
			try {
				toReturn = getCurrentTimeFromServer(server);
			} catch (Exception e) {
				LOGGER.warn(new StringBuilder("Unable to get current date from server - ").append(server).toString());
				continue;
			}
			break;
		}
		if (toReturn == null) {
			toReturn = new Date();
		}
		return toReturn;
	}
	
	public static Date getCurrentTimeFromServer(String server)  throws Exception {
		NTPUDPClient timeClient = new NTPUDPClient();
	    InetAddress inetAddress = InetAddress.getByName(server);
	    TimeInfo timeInfo = timeClient.getTime(inetAddress);
	    // The server's transmit timestamp is taken as the current time, with no correction for
	    // network delay.
	    long returnTime = timeInfo.getMessage().getTransmitTimeStamp().getTime();   //server time
	    Date time = new Date(returnTime);
	    return time;
	}
	
	public static void main(String[] args) throws Exception {
		System.out.println(LicenseChecker.isLicensed("license.dat", LicenseType.ST_CLICKER, "123456789", "1.0.0"));
	}

}
