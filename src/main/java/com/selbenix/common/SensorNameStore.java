/*
 * Wraps one private SharedPreferences file. Nearly every name is stored under a key built from
 * kind, device key and number joined by underscores, and an absent entry reads as "". Setters
 * write through apply, so getters see the value at once while the disk write happens in the
 * background. The getter and setter of each kind must use the same kind string, or names are saved
 * where they are never read.
 */
package com.selbenix.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's local store: names the user gives to zones, sensors, remotes, users and outlets (keyed
 * by the device's MAC or did plus a number), device and Wi-Fi passwords, and the message server's
 * host and token.
 */
public class SensorNameStore {

	private static final String PREFS = "sensor_names";

	private final SharedPreferences prefs;

	public SensorNameStore(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private String get(String kind, String key, int num) {
		// For kind "zone", key "dev1" and number 3 the entry is "zone_dev1_3"; an unset entry
		// gives "" rather than null.
		return prefs.getString(kind + "_" + key + "_" + num, "");
	}

	private void put(String kind, String key, int num, String value) {
		prefs.edit().putString(kind + "_" + key + "_" + num, value).apply();
	}

	/** The host of the message server, without a scheme. */
	public String getHost() {
		// Falls back to this host when none has been stored.
		return prefs.getString("host", "api.gizwits.com");
	}

	/** The signed-in user's token for the message server. */
	public String getToken() {
		return prefs.getString("token", "");
	}

	public void saveLastMessageTime(long time) {
		prefs.edit().putLong("last_message_time", time).apply();
	}

	/** The device password the user last entered for this device, "" if none. */
	public String getPassword(String did) {
		// Each password sits under "password_" plus the device's did, so devices never share one.
		return prefs.getString("password_" + did, "");
	}

	public void savePassword(String did, String password) {
		prefs.edit().putString("password_" + did, password).apply();
	}

	public String getWifiPassword(String ssid) {
		// Keyed by SSID alone, so two networks with the same name share a saved password.
		return prefs.getString("wifi_" + ssid, "");
	}

	public void saveWifiPassword(String ssid, String password) {
		prefs.edit().putString("wifi_" + ssid, password).apply();
	}

	public String getName(String key, int num) {
		return get("name", key, num);
	}

	public void setName(String key, int num, String name) {
		put("name", key, num, name);
	}

	public String getZoneName(String key, int zone) {
		return get("zone", key, zone);
	}

	public void setZoneName(String key, int zone, String name) {
		put("zone", key, zone, name);
	}

	public String getSensorName(String key, int sensor) {
		return get("sensor", key, sensor);
	}

	public void setSensorName(String key, int sensor, String name) {
		put("sensor", key, sensor, name);
	}

	/** Name of a sensor of a zone. */
	public String getSensorName(String key, int zone, int sensor) {
		// Zone 2, sensor 5 of "dev1" reads "sensor2_dev1_5", which is kept apart from the
		// zone-less "sensor_dev1_5".
		return get("sensor" + zone, key, sensor);
	}

	public void setSensorName(String key, int zone, int sensor, String name) {
		put("sensor" + zone, key, sensor, name);
	}

	public String getRemoteName(String key, int remote) {
		return get("remote", key, remote);
	}

	public void setRemoteName(String key, int remote, String name) {
		put("remote", key, remote, name);
	}

	public String getUserName(String key, int user) {
		return get("user", key, user);
	}

	public void setUserName(String key, int user, String name) {
		put("user", key, user, name);
	}

	public String getSocketName(String key, int socket) {
		return get("socket", key, socket);
	}

	public void setSocketName(String key, int socket, String name) {
		put("socket", key, socket, name);
	}

	public String getPirName(String key, int pir) {
		return get("pir", key, pir);
	}

	public void setPirName(String key, int pir, String name) {
		put("pir", key, pir, name);
	}

	public String getDoorName(String key, int door) {
		return get("door", key, door);
	}

	public void setDoorName(String key, int door, String name) {
		put("door", key, door, name);
	}

	/**
	 * Each of w2zone, w18zone, w19zone and k7zone is its own kind, so the same key and zone number
	 * keep a separate name under each.
	 */
	public String getW2ZoneName(String key, int zone) {
		return get("w2zone", key, zone);
	}

	public void saveW2ZoneName(String key, int zone, String name) {
		put("w2zone", key, zone, name);
	}

	public String getW18ZoneName(String key, int zone) {
		return get("w18zone", key, zone);
	}

	public void saveW18ZoneName(String key, int zone, String name) {
		put("w18zone", key, zone, name);
	}

	public String getW19ZoneName(String key, int zone) {
		return get("w19zone", key, zone);
	}

	public void saveW19ZoneName(String key, int zone, String name) {
		put("w19zone", key, zone, name);
	}

	public String getK7ZoneName(String key, int zone) {
		return get("k7zone", key, zone);
	}

	public void saveK7ZoneName(String key, int zone, String name) {
		put("k7zone", key, zone, name);
	}

	public String getSceneName(String key, int scene) {
		return get("scene", key, scene);
	}

	public void setSceneName(String key, int scene, String name) {
		put("scene", key, scene, name);
	}

	/** A scene's switches: char 0 is 1 once the scene is saved, then infrared and sensors 8 to 1. */
	public String getSceneSwitch(String key, int scene) {
		// The default is ten "0"s, one for the saved flag, one for infrared and eight for the
		// sensors, so an unsaved scene reads with all ten flags at 0.
		return prefs.getString("sceneswitch_" + key + "_" + scene, "0000000000");
	}

	public void setSceneSwitch(String key, int scene, String switches) {
		// Writes "sceneswitch_key_scene", the same entry the getter reads.
		put("sceneswitch", key, scene, switches);
	}

	/** The type of each sensor, comma-separated. */
	public void saveSensorNames(String key, java.util.List<Integer> types) {
		// Types 1, 3 and 5 are stored as "1,3,5" under "sensortypes_" plus the key; an empty list
		// stores "".
		prefs.edit().putString("sensortypes_" + key, android.text.TextUtils.join(",", types)).apply();
	}

	/** The WeChat sign-in: the access token and the user's openid. */
	public void saveTokenAndOpenId(String token, String openId) {
		// Both values go in one edit, so they are written together.
		prefs.edit().putString("wx_token", token).putString("wx_openid", openId).apply();
	}

	public void saveRefreshToken(String refreshToken) {
		prefs.edit().putString("wx_refresh_token", refreshToken).apply();
	}

	public String getRefreshToken() {
		return prefs.getString("wx_refresh_token", "");
	}

	/** When the WeChat access token runs out, in ms; 0 if never signed in. */
	public void saveTokenExpireTime(long time) {
		prefs.edit().putLong("wx_token_expire", time).apply();
	}

	public long getTokenExpireTime() {
		// Reads 0 when unset, which lies before any current System.currentTimeMillis value.
		return prefs.getLong("wx_token_expire", 0);
	}

	/** When the WeChat refresh token runs out, in ms; 0 if never signed in. */
	public void saveRefreshExpireTime(long time) {
		prefs.edit().putLong("wx_refresh_expire", time).apply();
	}

	public long getRefreshExpireTime() {
		return prefs.getLong("wx_refresh_expire", 0);
	}

	public void saveUserInfo(String nickName, String headImgUrl) {
		// Nickname and avatar URL are written in one edit.
		prefs.edit().putString("wx_nickname", nickName).putString("wx_headimgurl", headImgUrl).apply();
	}
}
