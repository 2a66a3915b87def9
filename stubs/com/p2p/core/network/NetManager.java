/*
 * Stand-in for the camera SDK's client of the camera cloud's account server (a host these machines
 * lack). The server answers register and login from what it is given: it keeps the accounts it
 * registered, in memory, each with a new numeric id.
 */
package com.p2p.core.network;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class NetManager {

    private static final NetManager INSTANCE = new NetManager();
    /** username: password, id, e-mail. */
    private final Map<String, String[]> accounts = new HashMap<String, String[]>();
    private int sessions;

    public static NetManager getInstance(Context context) {
        return INSTANCE;
    }

    public synchronized JSONObject register(String accountType, String username, String token, String nickname,
            String password, String confirmPassword, String email, String checkCode) {
        String code;
        if (username == null || username.isEmpty() || password == null) {
            code = "4";
        } else if (accounts.containsKey(username)) {
            code = "7";
        } else if (!password.equals(confirmPassword)) {
            code = "10";
        } else {
            accounts.put(username, new String[] {password, String.valueOf(1000001 + accounts.size()), email});
            code = "0";
        }
        return json("error_code", code);
    }

    public synchronized JSONObject login(String username, String password) {
        String[] account = accounts.get(username);
        if (account == null) {
            return json("error_code", "2");
        }
        if (!account[0].equals(password)) {
            return json("error_code", "3");
        }
        return json("error_code", "0", "contactId", account[1], "rCode1", account[1],
                "rCode2", String.valueOf(Math.abs((long) password.hashCode())), "email", account[2],
                "phone", "", "sessionId", String.valueOf(++sessions), "countryCode", "");
    }

    private static JSONObject json(String... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                json.put(pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    public static RegisterResult createRegisterResult(JSONObject json) {
        RegisterResult result = new RegisterResult();
        result.error_code = json.optString("error_code");
        return result;
    }

    public static LoginResult createLoginResult(JSONObject json) {
        LoginResult result = new LoginResult();
        result.error_code = json.optString("error_code");
        result.rCode1 = json.optString("rCode1");
        result.rCode2 = json.optString("rCode2");
        result.contactId = json.optString("contactId");
        result.phone = json.optString("phone");
        result.email = json.optString("email");
        result.sessionId = json.optString("sessionId");
        result.countryCode = json.optString("countryCode");
        return result;
    }
}
