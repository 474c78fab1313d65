/*
 * Reads a whole stream or file into a byte array, returning null instead of throwing when reading
 * fails.
 */
package com.velneria.technologies.general.SnowCommon.common.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

	/** Reads the whole stream and closes it; null if it cannot be read. */
	public static byte[] inputStreamToByte(InputStream is) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		try {
			// n is the number of bytes each read filled, and -1 at end of stream.
			for (int n; (n = is.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return out.toByteArray();
	}

	public static byte[] bytesFromFile(String path) {
		try {
			// A missing file throws FileNotFoundException, an IOException, so it also gives null.
			return inputStreamToByte(new FileInputStream(path));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
