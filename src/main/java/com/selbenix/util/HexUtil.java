/*
 * Converts between byte arrays, hex text and bit strings through stateless static functions.
 * bytesToHex puts spaces between its pairs, and hexToBytes and toBinary strip spaces, so spaced
 * text passes straight back in. binaryToHex and intToHex give unspaced upper-case pairs. Malformed
 * digits make these methods throw rather than skip.
 */
package com.selbenix.util;

import java.util.Locale;

/**
 * Conversions between bytes, hex text and bit strings, as the device's binary data points need.
 */
public class HexUtil {

	/** Upper-case hex pairs separated by spaces, e.g. "0A 1B". */
	public static String bytesToHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		if (bytes != null) {
			for (byte b : bytes) {
				if (hex.length() > 0) {
					hex.append(' ');
				}
				// The mask turns the signed byte into 0..255, so a 0xFF byte prints as FF.
				hex.append(String.format("%02X", b & 0xFF));
			}
		}
		return hex.toString();
	}

	/** Bytes of hex text; spaces are ignored and an odd length gets a leading 0. */
	public static byte[] hexToBytes(String hex) {
		String digits = hex.replace(" ", "");
		if (digits.length() % 2 != 0) {
			// Example: "ABC" becomes "0ABC", which gives the bytes 0x0A and 0xBC. The leading zero
			// keeps the value unchanged.
			digits = "0" + digits;
		}
		byte[] bytes = new byte[digits.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// A non-hex pair makes parseInt throw NumberFormatException. Values 128..255 wrap to
			// negative bytes in the cast.
			bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/** Four bits per hex digit, most significant first. */
	public static String toBinary(String hex) {
		StringBuilder bits = new StringBuilder();
		for (char c : hex.replace(" ", "").toCharArray()) {
			// Character.digit gives -1 for a non-hex character. Its binary string is 32 ones,
			// which makes the substring below throw.
			String nibble = Integer.toBinaryString(Character.digit(c, 16));
			// Left-pads each nibble to four bits: 'A' gives "1010", and '3' gives "11", padded to
			// "0011".
			bits.append("0000".substring(nibble.length())).append(nibble);
		}
		return bits.toString();
	}

	/** Two hex digits per eight bits; the bits are padded on the left to whole bytes. */
	public static String binaryToHex(String bits) {
		StringBuilder padded = new StringBuilder(bits);
		while (padded.length() % 8 != 0) {
			// Example: "101" becomes "00000101", which gives "05". An empty input gives an empty
			// result.
			padded.insert(0, '0');
		}
		StringBuilder hex = new StringBuilder();
		for (int i = 0; i < padded.length(); i += 8) {
			hex.append(String.format("%02X", Integer.parseInt(padded.substring(i, i + 8), 2)));
		}
		return hex.toString();
	}

	/** At least two upper-case hex digits. */
	public static String intToHex(int value) {
		// A negative value prints in full, so -1 gives FFFFFFFF.
		return String.format("%02X", value);
	}

	/** The eight bits of the low byte. */
	public static String byteToBinary(int value) {
		// Setting bit 8 forces a nine-character string, so leading zeros survive. Dropping the
		// first character leaves eight bits: 5 gives 100000101, then 00000101.
		String bits = Integer.toBinaryString((value & 0xFF) | 0x100);
		return bits.substring(1);
	}

	public static boolean isHexString(String text) {
		return text != null && text.length() > 0 && text.matches("[0-9a-fA-F]+");
	}

	/** The value of hex text in decimal, at least two digits. */
	public static String hexToDecimalString(String hex) {
		// Example: "1A" gives "26" and "5" gives "05". Non-hex text throws NumberFormatException.
		return String.format(Locale.US, "%02d", Integer.parseInt(hex.trim(), 16));
	}
}
