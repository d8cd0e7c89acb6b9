/*
 * Static helpers, chiefly one that rewrites PNG chunk checksums in place by scanning for chunk
 * type tags and recomputing each CRC from the type and data that follow. The other helpers are
 * standalone: an int array equality test, max and min pairs for four numeric types, a path fixer
 * that inserts an sdcard segment, and a splitter that cuts a string into fixed-width pieces.
 */
package com.brivevik;

import java.util.Vector;

public class FuguUtils {
	
	/**
	 * These four PNG chunk types are the only ones whose CRC reflushCRC recomputes; chunks of any
	 * other type are left untouched.
	 */
	private static final char Head_IHDR[] = { 'I', 'H', 'D', 'R' };
	
	private static final char Head_PLTE[] = { 'P', 'L', 'T', 'E' };
	
	private static final char Head_IDAT[] = { 'I', 'D', 'A', 'T' };
	
	private static final char Head_IEND[] = { 'I', 'E', 'N', 'D' };
	
	/**
	 * For each tag found, the four bytes before it are read as a big-endian data length, the type
	 * plus data are checksummed, and the four bytes right after the data are overwritten. Example:
	 * an IHDR tag at i with length 13 checksums 17 bytes and writes the CRC at i+17 to i+20.
	 */
	public static void reflushCRC(byte[] res) {
		for (int i = 0; i < res.length - 4; i++) {
			if ((res[i] & 0xFF) == Head_IHDR[0]
					&& (res[i + 1] & 0xFF) == Head_IHDR[1]
					&& (res[i + 2] & 0xFF) == Head_IHDR[2]
					&& (res[i + 3] & 0xFF) == Head_IHDR[3]) {
				int len = ((res[i - 4] & 0xFF) << 24)
						+ ((res[i - 3] & 0xFF) << 16)
						+ ((res[i - 2] & 0xFF) << 8) + (res[i - 1] & 0xFF);
				byte[] temp = new byte[len + 4];
				for (int j = 0; j < temp.length; j++) {
					temp[j] = res[i + j];
				}
				byte[] crc = CRC32.getCRC32(temp);
				// Moves i onto the CRC field, so after the loop's increment the scan resumes
				// inside that field rather than inside the data just checksummed.
				i += temp.length;
				res[i] = crc[0];
				res[i + 1] = crc[1];
				res[i + 2] = crc[2];
				res[i + 3] = crc[3];
			} else if ((res[i] & 0xFF) == Head_PLTE[0]
					&& (res[i + 1] & 0xFF) == Head_PLTE[1]
					&& (res[i + 2] & 0xFF) == Head_PLTE[2]
					&& (res[i + 3] & 0xFF) == Head_PLTE[3]) {
				int len = ((res[i - 4] & 0xFF) << 24)
						+ ((res[i - 3] & 0xFF) << 16)
						+ ((res[i - 2] & 0xFF) << 8) + (res[i - 1] & 0xFF);
				byte[] temp = new byte[len + 4];
				for (int j = 0; j < temp.length; j++) {
					temp[j] = res[i + j];
				}
				byte[] crc = CRC32.getCRC32(temp);
				i += temp.length;
				res[i] = crc[0];
				res[i + 1] = crc[1];
				res[i + 2] = crc[2];
				res[i + 3] = crc[3];
			} else if ((res[i] & 0xFF) == Head_IDAT[0]
					&& (res[i + 1] & 0xFF) == Head_IDAT[1]
					&& (res[i + 2] & 0xFF) == Head_IDAT[2]
					&& (res[i + 3] & 0xFF) == Head_IDAT[3]) {
				int len = ((res[i - 4] & 0xFF) << 24)
						+ ((res[i - 3] & 0xFF) << 16)
						+ ((res[i - 2] & 0xFF) << 8) + (res[i - 1] & 0xFF);
				byte[] temp = new byte[len + 4];
				for (int j = 0; j < temp.length; j++) {
					temp[j] = res[i + j];
				}
				byte[] crc = CRC32.getCRC32(temp);
				i += temp.length;
				res[i] = crc[0];
				res[i + 1] = crc[1];
				res[i + 2] = crc[2];
				res[i + 3] = crc[3];
			} else if ((res[i] & 0xFF) == Head_IEND[0]
					&& (res[i + 1] & 0xFF) == Head_IEND[1]
					&& (res[i + 2] & 0xFF) == Head_IEND[2]
					&& (res[i + 3] & 0xFF) == Head_IEND[3]) {
				int len = ((res[i - 4] & 0xFF) << 24)
						+ ((res[i - 3] & 0xFF) << 16)
						+ ((res[i - 2] & 0xFF) << 8) + (res[i - 1] & 0xFF);
				byte[] temp = new byte[len + 4];
				for (int j = 0; j < temp.length; j++) {
					temp[j] = res[i + j];
				}
				byte[] crc = CRC32.getCRC32(temp);
				i += temp.length;
				res[i] = crc[0];
				res[i + 1] = crc[1];
				res[i + 2] = crc[2];
				res[i + 3] = crc[3];
			}

		}
	}
	
	/**
	 * True only when the lengths match and every element is equal; two empty arrays give true, and
	 * a null argument throws NullPointerException.
	 */
	public static boolean comIntArray(int[] a, int[] b) {
		boolean res = false;
		if (a.length == b.length) {
			for (int i = 0; i < a.length; i++) {
				if (a[i] != b[i]) {
					return res;
				}
			}
			res = true;
		}
		return res;
	}
	
	public static int maxInt(int a, int b) {
		return a > b ? a : b;
	}

	public static int minInt(int a, int b) {
		return a < b ? a : b;
	}
	
	public static float maxFloat(float a, float b) {
		return a > b ? a : b;
	}

	public static float minFloat(float a, float b) {
		return a < b ? a : b;
	}
	
	public static double maxDouble(double a, double b) {
		return a > b ? a : b;
	}

	public static double minDouble(double a, double b) {
		return a < b ? a : b;
	}
	
	public static long maxLong(long a, long b) {
		return a > b ? a : b;
	}

	public static long minLong(long a, long b) {
		return a < b ? a : b;
	}
	
	public static String getSDCardFileSystem(String path) {
		// Inserts "/sdcard" right before the first "/Android", so "/mnt/Android/x" becomes
		// "/mnt/sdcard/Android/x"; a path containing neither makes insert throw
		// StringIndexOutOfBoundsException.
		if (path.indexOf("sdcard") == -1) { // without sdcard. should insert sdcard first
			StringBuffer sb = new StringBuffer(path);
			sb.insert(path.indexOf("/Android"), "/sdcard");
			path = sb.toString();
		}
		return path;
	}
	
	/**
	 * Cuts content into consecutive pieces of lineChar characters, with a shorter final piece:
	 * "abcdefg" with 3 gives abc, def, g. Empty content gives an empty Vector.
	 */
	public static Vector<String> spiltString(String content, int lineChar) {
		StringBuffer sb = new StringBuffer(content);
		Vector<String> res = new Vector<String>();
		while (sb.length() != 0) {
			if (sb.length() <= lineChar) {
				res.add(sb.substring(0, sb.length()));
				break;
			}
			res.add(sb.substring(0, lineChar));
			sb.delete(0, lineChar);
		}
		return res;
	}

}
