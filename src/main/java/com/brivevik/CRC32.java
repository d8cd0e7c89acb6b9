/*
 * Wraps the JDK CRC-32 and returns its 32-bit value as four bytes, high byte first.
 */
package com.brivevik;

public class CRC32 {

	// CRC-32 of data as 4 bytes, big-endian (the order PNG stores it).
	public static byte[] getCRC32(byte[] data) {
		java.util.zip.CRC32 c = new java.util.zip.CRC32();
		c.update(data);
		long v = c.getValue();
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}
}
