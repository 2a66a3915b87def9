/*
 * Maps a zone attribute's 3-bit binary code to its label and its icon by using the code's value as
 * an index into two parallel arrays. It also maps a label back to its code by searching the labels
 * in order.
 */
package com.selbenix.util;

import android.content.Context;

import com.selbenix.w18.R;

/**
 * The eight zone attributes of a W1: a 3-bit code in the zone's flag byte, its name and icon, and
 * the data point of each zone's record.
 */
public class ModeUtil {

	/**
	 * The index equals the code's value and must line up with ICONS. "000" selects the first entry
	 * and "111" the last.
	 */
	private static final int[] NAMES = { R.string.ordinary, R.string.left_behind,
			R.string.intelligence, R.string.emergency, R.string.guanbi, R.string.doorbell,
			R.string.usher, R.string.old_man };

	private static final int[] ICONS = { R.drawable.w1_mode_ordinary, R.drawable.w1_mode_stay,
			R.drawable.w1_mode_smart, R.drawable.w1_mode_emergency, R.drawable.w1_mode_closed,
			R.drawable.w1_mode_doorbell, R.drawable.w1_mode_welcome, R.drawable.w1_mode_elderly };

	public static String getModeName(String code, Context context) {
		// A code whose value lies outside 0..7 throws ArrayIndexOutOfBoundsException. A string
		// that is not binary throws NumberFormatException.
		return context.getString(NAMES[Integer.parseInt(code, 2)]);
	}

	public static int getModeIcon(String code) {
		return ICONS[Integer.parseInt(code, 2)];
	}

	/** The 3-bit code of an attribute name; an unknown name gives that of the first. */
	public static String getModeCode(String name, Context context) {
		int mode = 0;
		for (int i = 0; i < NAMES.length; i++) {
			if (context.getString(NAMES[i]).equals(name)) {
				// There is no break, so if two labels are equal the later index wins.
				mode = i;
			}
		}
		// Takes eight bits and keeps the last three: index 5 gives 00000101, then "101".
		return HexUtil.byteToBinary(mode).substring(5);
	}

	/** The data point of a zone's record, zone 1..8. */
	public static String getZoneAttr(int zone) {
		return "Zone" + zone + "Attr";
	}
}
