/*
 * Stand-in for the device SDK's helper: hides a secret in log lines.
 */
package com.gizwits.gizwifisdk.api;

public class Utils {

    /** Keeps the first and last character and stars the rest. */
    public static String dataMasking(String data) {
        if (data == null || data.length() <= 2) {
            return "**";
        }
        StringBuilder masked = new StringBuilder().append(data.charAt(0));
        for (int i = 2; i < data.length(); i++) {
            masked.append('*');
        }
        return masked.append(data.charAt(data.length() - 1)).toString();
    }
}
