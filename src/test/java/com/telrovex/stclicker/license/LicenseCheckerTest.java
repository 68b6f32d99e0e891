/*
 * Tests LicenseChecker against license files built in a temporary folder from freshly generated
 * symmetric and RSA keys. Each check asks for one fixed user, type and version, and the tests vary
 * user, version and validity range to see which LicenseInfo flags fail. The time tests need an NTP
 * server answering on localhost.
 */
package com.telrovex.stclicker.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telrovex.common.encryption.AsymmetricEncryptionUtils;
import com.telrovex.common.encryption.SerializerUtil;
import com.telrovex.common.encryption.SymmetricEncryptionUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

public class LicenseCheckerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// NTPUDPClient waits forever when no time server answers
	@Rule
	public Timeout timeout = Timeout.seconds(30);

	// The license writer of the tests alone: the six serialized byte[] that isLicensed reads, from keys made here
	private String writeLicense(String userId, String version, String validFrom, String validTo) throws Exception {
		// The six parts go in a fixed order: masked key, then private key and license under the
		// symmetric key, then type, user and version under the public key.
		SecretKey symmetricKey = SymmetricEncryptionUtils.generateKey();
		KeyPair keyPair = KeyPairGenerator.getInstance(AsymmetricEncryptionUtils.ALGORITHM).generateKeyPair();
		Cipher cipher = Cipher.getInstance(AsymmetricEncryptionUtils.ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());
		License license = new License(LicenseType.ST_CLICKER, userId, version, 1, validFrom, validTo);
		// Masking with "Key_" plus the user id makes the recovered key depend on the id the check
		// is given.
		byte[][] parts = { SymmetricEncryptionUtils.xorKey(SerializerUtil.serialize(symmetricKey), "Key_" + userId),
				SymmetricEncryptionUtils.encryptObject(keyPair.getPrivate(), symmetricKey),
				SymmetricEncryptionUtils.encryptObject(license, symmetricKey),
				cipher.doFinal(SerializerUtil.serialize(LicenseType.ST_CLICKER)),
				cipher.doFinal(SerializerUtil.serialize(userId)), cipher.doFinal(SerializerUtil.serialize(version)) };
		File file = folder.newFile();
		try (FileOutputStream fos = new FileOutputStream(file)) {
			for (byte[] part : parts) {
				// Each part is its own serialized byte[] object, so the reader takes them back one
				// at a time.
				fos.write(SerializerUtil.serialize(part));
			}
		}
		return file.getPath();
	}

	private LicenseInfo check(String licenseFile) throws Exception {
		// Every check asks for user 123456789, version 1.0.0 and ST_CLICKER, so each test varies
		// only what it writes.
		return LicenseChecker.isLicensed(licenseFile, LicenseType.ST_CLICKER, "123456789", "1.0.0");
	}

	@Test
	public void validLicenseForUserAndVersion() throws Exception {
		// A 1.* version is expected to cover 1.0.0, and the range spans today.
		LicenseInfo info = check(writeLicense("123456789", "1.*", "20000101", "20991231"));
		assertTrue(info.isValid());
		assertEquals("20991231", info.getLicense().getValidTo());
	}

	@Test
	public void anotherUsersLicenseIsNotValid() throws Exception {
		// With a foreign user id no license comes back, and every flag reads as failed, expiry
		// included.
		LicenseInfo info = check(writeLicense("987654321", "1.*", "20000101", "20991231"));
		assertNull(info.getLicense());
		assertTrue(info.isExpired());
		assertFalse(info.isValidForUser() || info.isValidForVersion() || info.isValidLicenseType());
	}

	@Test
	public void otherVersionIsNotValid() throws Exception {
		// Only the version differs, so the other flags must still pass.
		LicenseInfo info = check(writeLicense("123456789", "2.0.0", "20000101", "20991231"));
		assertFalse(info.isValidForVersion());
		assertTrue(info.isValidForUser() && info.isValidLicenseType() && !info.isExpired());
	}

	@Test
	public void outsideValidDatesIsExpired() throws Exception {
		// A range long past and one not yet begun both count as expired.
		assertTrue(check(writeLicense("123456789", "1.*", "20000101", "20001231")).isExpired());
		LicenseInfo notYet = check(writeLicense("123456789", "1.*", "20990101", "20991231"));
		assertTrue(notYet.isExpired());
		assertFalse(notYet.isValid());
	}

	@Test(expected = FileNotFoundException.class)
	public void missingFileThrows() throws Exception {
		check(new File(folder.getRoot(), "missing.dat").getPath());
	}

	@Test
	public void timeFromLocalServer() throws Exception {
		// The result may differ from the local clock by under one minute.
		long serverTime = LicenseChecker.getCurrentTimeFromServer("localhost").getTime();
		assertTrue(Math.abs(serverTime - System.currentTimeMillis()) < 60000);
	}

	@Test
	public void currentDateSkipsServerThatFails() throws Exception {
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		// Captures the checker's log4j output in memory to compare the warning.
		LicenseChecker.LOGGER.addAppender(appender);
		// a bracketed name is refused at once as an IPv6 literal, with no DNS query
		System.setProperty("ntp.servers", "[time.invalid],localhost");
		try {
			// Servers are tried in list order; after the first fails, the date must come from
			// localhost.
			Date date = LicenseChecker.getCurrentDate();
			assertTrue(Math.abs(date.getTime() - System.currentTimeMillis()) < 60000);
		} finally {
			System.setProperty("ntp.servers", "localhost");
			LicenseChecker.LOGGER.removeAppender(appender);
		}
		// SimpleLayout prints level, dash and message; an exact match means one warning, for the
		// failed server alone.
		assertEquals("WARN - Unable to get current date from server - [time.invalid]" + System.lineSeparator(),
				log.toString());
	}
}
