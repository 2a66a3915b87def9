/*
 * Every outgoing value passes through toDataPoint before write, so one command can mix numbers,
 * booleans and Base64 strings. The other methods are thin calls into the SDK and HexUtil.
 */
package com.selbenix.common;

import android.util.Base64;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.selbenix.util.HexUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Sends commands to a device: writes data points and asks for its status. Binary data points may
 * be handed over as Base64 text; they reach the device as bytes.
 */
public class ByteUtil {

	/**
	 * Matches whole groups of four Base64 letters with an optional padded last group, or a single
	 * padded group. The empty string matches neither, so it stays text.
	 */
	private static final Pattern BASE64 = Pattern.compile("^([A-Za-z0-9+/]{4})+([A-Za-z0-9+/]{2}==|[A-Za-z0-9+/]{3}=)?$|^([A-Za-z0-9+/]{2}==|[A-Za-z0-9+/]{3}=)$");

	/** Hex digits of the bytes, two per byte, unseparated. */
	public static String bytesToHex(byte[] bytes) {
		return HexUtil.bytesToHex(bytes).replace(" ", "");
	}

	/** Writes one data point. */
	public void sendCommand(GizWifiDevice device, String key, Object value) {
		ConcurrentHashMap<String, Object> data = new ConcurrentHashMap<String, Object>();
		data.put(key, toDataPoint(value));
		device.write(data, 1);
	}

	/** Writes every data point of the JSON object. */
	public void sendCommand(GizWifiDevice device, JSONObject json) {
		ConcurrentHashMap<String, Object> data = new ConcurrentHashMap<String, Object>();
		try {
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				data.put(key, toDataPoint(json.get(key)));
			}
		} catch (JSONException e) {
			// Any JSON read error drops the whole command, so either every key is written or none
			// is.
			return;
		}
		device.write(data, 1);
	}

	/** Asks the device to report its data points. */
	public void getDeviceStatus(GizWifiDevice device) {
		device.getDeviceStatus();
	}

	public byte[] toBytes(String hex) {
		return HexUtil.hexToBytes(hex);
	}

	/** Hands the home network to the device whose hotspot the phone is on. */
	public void startApConfig(String ssid, String password) {
		GizWifiSDK.sharedInstance().setDeviceOnboarding(ssid, password);
	}

	private static Object toDataPoint(Object value) {
		// Any string of Base64 letters whose length is a multiple of four matches, so such text is
		// sent as bytes: "QUJD" goes out as 3 bytes.
		if (value instanceof String && BASE64.matcher((String) value).matches()) {
			return Base64.decode((String) value, Base64.NO_WRAP);
		}
		return value;
	}
}
