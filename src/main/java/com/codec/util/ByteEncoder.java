/*
 * Turns bytes into one-line Base64 text with no line breaks, through Android's Base64.
 */
package com.codec.util;

import android.util.Base64;

/**
 * Base64 text of binary data points, as the device SDK takes them.
 */
public class ByteEncoder {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
