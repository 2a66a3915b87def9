/*
 * Keeps one monitor account per install, named from the device id, and signs it in through
 * NetManager on background tasks. login builds the address and runs LoginTask. An unknown account
 * (code 2) leads to registerAccount, and its success or already-exists reply (0 or 7) calls login
 * again. A successful login stores the credentials and returned account fields, sets
 * NpcCommon.userId and starts the connection service. Code 998 re-runs the same task and code 23
 * sends a session-error broadcast; each task waits one second before its network call.
 */
package com.selbenix.moudle.n62biz;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.selbenix.util.Logger;
import com.selbenix.util.StringUtils;
import com.jwkj.utils.Utils;
import com.jwkj.data.SharedPreferencesManager;
import com.jwkj.entity.Account;
import com.jwkj.global.AccountPersist;
import com.jwkj.global.NpcCommon;
import com.p2p.core.network.LoginResult;
import com.p2p.core.network.NetManager;
import com.p2p.core.network.RegisterResult;
import com.selbenix.MyApplication;

import org.json.JSONObject;

public class N62Biz {

    /**
     * The address registerAccount built; it is passed as the email field of the register request.
     */
    private String secondaryCode;
    private String password = "PASSWORD_PLACEHOLDER";
    private static N62Biz instance;

    private N62Biz() {

    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static N62Biz getInstance() {
        if (instance == null)
            instance = new N62Biz();
        return instance;
	}

    public void registerAccount(Context context, String username) {
        // The device id, or a fixed fallback when there is none, forms user<id>@account.example.
        // login must build the identical string so that it signs in to the same account.
        String address = StringUtils.getDeviceId(context);
        if (address == null) {
            address = "0415";
        }
        address = "user" + address + "@account.example";
        secondaryCode = address;

        try {
            // Arguments map in order to accountType, username, token, nickname, password,
            // confirmPassword, email and checkCode, so the built address is both the username and
            // the email.
            new RegisterTask("1", address, password, "", "PASSWORD_PLACEHOLDER", "PASSWORD_PLACEHOLDER", secondaryCode, "1", context).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs one register request off the main thread and handles the reply on it. It keeps every
     * argument so that code 998 can rerun with the same values.
     */
    class RegisterTask extends AsyncTask<Object, Void, Object> {

        String accountType;
        String username;
        String token;
        String nickname;
        String password;
        String confirmPassword;
        String email;
        String checkCode;
        Context context;

        public RegisterTask(String accountType, String username, String token, String nickname, String password, String confirmPassword, String email, String checkCode, Context context) {
            this.accountType = accountType;
            this.username = username;
            this.token = token;
            this.nickname = nickname;
            this.password = password;
            this.confirmPassword = confirmPassword;
            this.email = email;
            this.checkCode = checkCode;
            this.context = context;

        }

        @Override
        protected Object doInBackground(Object... params) {
            // A one-second pause precedes each attempt, so 998 retries are spaced at least a
            // second apart.
            Utils.sleepThread(1000L);
            return NetManager.getInstance(context).register(accountType, username, token, nickname, password, confirmPassword, email, checkCode);
        }

        @Override
        protected void onPostExecute(Object result) {
            JSONObject jsonObject = (JSONObject) result;
            RegisterResult msg = NetManager.createRegisterResult(jsonObject);
            // error_code must be a decimal string, because parseInt throws on anything else.
            int error_code = Integer.parseInt(msg.error_code);
            switch (error_code) {
            // 0 (success) and 7 (already exists) both go on to login, 4 and 10 only log, 23
            // broadcasts SESSION_ID_ERROR with the username, 998 retries, and any other code logs
            // a failure.
            case 0:
                Logger.debug("TAG N62 BIZ", "监控账户注册账户成功,去登陆：username=" + username);
                N62Biz.getInstance().login(context);
                break;
            case 4:
                Logger.debug("TAG N62 BIZ", "监控账户格式错误");
                break;
            case 7:
                Logger.debug("TAG N62 BIZ", "监控账户注册账户已存在，就去登陆");
                N62Biz.getInstance().login(context);
                break;
            case 10:
                Logger.debug("TAG N62 BIZ", "监控账户密码错误");
                break;
            case 23:
                Intent intent = new Intent();
                intent.setAction("com.selbenix.w18.SESSION_ID_ERROR");
                intent.setPackage(context.getPackageName());
                intent.putExtra("username", username);
                MyApplication.instance.sendBroadcast(intent);
                break;
            case 998:
                // A new task is needed because an AsyncTask instance can be executed only once.
                new RegisterTask(accountType, username, token, nickname, password, confirmPassword, email, checkCode, context).execute();
                break;
            default:
                Logger.debug("TAG N62 BIZ", "监控账户注册失败，网络或者服务器问题");
                break;
            }
        }

    }

    public void login(Context context) {

        // Builds the same address as registerAccount.
        String account = "user" + (StringUtils.getDeviceId(context) == null ? "0415" : StringUtils.getDeviceId(context));
        String address = account + "@account.example";
        try {
            // The context goes to the task, which uses it for NetManager, preferences, the
            // broadcast and starting the service.
            new LoginTask(address, context).execute();
        } catch (Exception e) {
            Logger.debug("TAG N62 登录失败", "N62账户：" + address);

            e.printStackTrace();
        }

    }

    class LoginTask extends AsyncTask<Object, Void, Object> {

        /**
         * The constructor overwrites username, while password keeps this initial value and is both
         * sent and stored on success.
         */
        String username = "user0415@account.example";
        String password = "PASSWORD_PLACEHOLDER";
        int loginType;
        Context context;

        public LoginTask(String username, Context context) {
            this.username = username;
            this.context = context;
            loginType = 1;

        }

        @Override
        protected Object doInBackground(Object... params) {
            Utils.sleepThread(1000L);

            return NetManager.getInstance(context).login(username, password);
        }

        @Override
        protected void onPostExecute(Object result) {
            JSONObject jsonObject = (JSONObject) result;
            LoginResult msg = NetManager.createLoginResult(jsonObject);
            int error_code = Integer.parseInt(msg.error_code);
            switch (error_code) {
            case 0: {
                // On success the username and password are saved as the recent email credentials,
                // and the recent login type is set to 1.
                SharedPreferencesManager.getInstance().putData(context, "gwell", "recentName_email", username);
                SharedPreferencesManager.getInstance().putData(context, "gwell", "recentPass_email", password);
                SharedPreferencesManager.getInstance().putRecentLoginType(context, 1);

                // The rCode values are parsed as long and turned back into strings, so "007"
                // becomes "7"; a non-numeric value throws.
                String rCode1 = String.valueOf(Long.parseLong(msg.rCode1));
                String rCode2 = String.valueOf(Long.parseLong(msg.rCode2));

                // A stored account is updated in place, so fields not set here keep their saved
                // values.
                Account account = AccountPersist.getInstance().getAccount(context);
                if (account == null)
                    account = new Account();

                account.threeNumber = msg.contactId;
                account.phone = msg.phone;
                account.email = msg.email;
                account.sessionId = msg.sessionId;
                account.rCode1 = rCode1;
                account.rCode2 = rCode2;
                account.countryCode = msg.countryCode;
                AccountPersist.getInstance().saveAccount(context, account);
                // The id is read back from the saved account rather than taken from msg.
                NpcCommon.userId = AccountPersist.getInstance().getAccount(context).threeNumber;

                Logger.debug("TAG N62 BIZ", "监控登陆成功：username=" + username + "   NpcCommon.three_number=" + NpcCommon.userId);
                // 重新登陆成功重连服务
                Intent intent = new Intent();
                intent.setAction("com.selbenix.w18.N62ConnectService");
                intent.setPackage(context.getPackageName());
                // setPackage is needed because newer Android releases reject startService with a
                // fully implicit intent.
                context.startService(intent);

                break;
            }
            case 2:
                Logger.debug("TAG N62 BIZ", "监控账户不存在：username=" + username);
                // An unknown account is registered, and registration then calls login again.
                N62Biz.getInstance().registerAccount(context, username);
                break;
            case 3:
                Logger.debug("TAG N62 BIZ", "监控账户密码被修改了？");
                break;
            case 23: {
                Logger.debug("TAG N62 BIZ", "session id error 重新登陆");
                Intent intent = new Intent();
                intent.setAction("com.selbenix.w18.SESSION_ID_ERROR");
                intent.setPackage(context.getPackageName());
                intent.putExtra("username", username);
                MyApplication.instance.sendBroadcast(intent);

                // After the broadcast, the same login is retried at once with a fresh task, since
                // an AsyncTask instance runs only once.
                new LoginTask(username, context).execute();
                break;
            }
            case 998:
                // Retries with the same username on a new task; each attempt waits one second
                // first.
                new LoginTask(username, context).execute();
                break;
            default:
                Logger.debug("TAG N62 BIZ", "监控账户登录失败");
                break;
            }

        }

    }

}
