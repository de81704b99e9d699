package com.dalbefen.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CommonHelper {

	/**
	 * Read a stream to its end and return its content as an UTF-8 string
	 * @param is
	 * @return String, null if the stream can't be read
	 */
	public static String inputStream2String(InputStream is) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		try {
			// read returns -1 only at end of stream and may fill less than the buffer, so only n
			// bytes are copied each time.
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			// The stream is closed in every case, so the caller must not use it afterwards.
			try { is.close(); } catch (IOException e) { e.printStackTrace(); }
		}
		return null;
	}

	/**
	 * Current time in seconds since the epoch
	 * @return long
	 */
	public static long time() {
		return System.currentTimeMillis() / 1000;
	}

}
