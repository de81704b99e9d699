// Stand-in for the RennoMex "EGS" ad SDK's fr.rennomex.io.StringUtils: MD5 of a string in hexadecimal.
package fr.rennomex.io;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {

	public static String getHexaMD5(String value) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
			StringBuilder hexa = new StringBuilder();
			for (byte b : digest) {
				hexa.append(String.format("%02x", b & 0xff));
			}
			return hexa.toString();
		}
		catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
		catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
