package org.alnoza.utils;

public class HelpersHexConverter {

	// two hex digits and a space for each byte
	public static String byteArrayToHexSpace(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// A negative byte still gives two lowercase digits: -1 gives "ff ". The result always
			// ends in a space.
			sb.append(String.format("%02x ", b));
		}
		return sb.toString();
	}
}
