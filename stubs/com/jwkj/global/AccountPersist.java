/*
 * Stand-in for the camera SDK's account store: the logged-in camera account, kept in the
 * SharedPreferences "account".
 */
package com.jwkj.global;

import android.content.Context;
import android.content.SharedPreferences;

import com.jwkj.entity.Account;

public class AccountPersist {

    private static final AccountPersist INSTANCE = new AccountPersist();

    public static AccountPersist getInstance() {
        return INSTANCE;
    }

    /** The saved account, or null when none is. */
    public Account getAccount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("account", Context.MODE_PRIVATE);
        if (!prefs.contains("threeNumber")) {
            return null;
        }
        Account account = new Account();
        account.threeNumber = prefs.getString("threeNumber", null);
        account.phone = prefs.getString("phone", null);
        account.email = prefs.getString("email", null);
        account.sessionId = prefs.getString("sessionId", null);
        account.rCode1 = prefs.getString("rCode1", null);
        account.rCode2 = prefs.getString("rCode2", null);
        account.countryCode = prefs.getString("countryCode", null);
        return account;
    }

    public void saveAccount(Context context, Account account) {
        context.getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("threeNumber", account.threeNumber)
                .putString("phone", account.phone)
                .putString("email", account.email)
                .putString("sessionId", account.sessionId)
                .putString("rCode1", account.rCode1)
                .putString("rCode2", account.rCode2)
                .putString("countryCode", account.countryCode)
                .commit();
    }
}
