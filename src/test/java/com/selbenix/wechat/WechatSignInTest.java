/*
 * Checks the WeChat sign-in at start-up while catching the app's network requests instead of
 * sending them. keepRequests swaps in a MyApplication whose addRequestWithTag only records each
 * request, and then MainActivity's start is run. answer plays WeChat's reply into one of the
 * callback screens, and reply feeds a JSON body to a kept request. Together they let a test follow
 * a code from the callback broadcast into the exchange request and on into its error handling.
 */
package com.selbenix.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.ExecutorDelivery;
import com.android.volley.Request;
import com.android.volley.Response;
import com.selbenix.MyApplication;
import com.selbenix.activity.MainActivity;
import com.selbenix.common.SensorNameStore;
import com.selbenix.w18.R;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WechatSignInTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** WeChat's answer to the sign-in, handed to the callback screen as the SDK does; returns the broadcast. */
    private Intent answer(Class<? extends Activity> entry, int errCode, String code) {
        Activity screen = Robolectric.buildActivity(entry).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        ((IWXAPIEventHandler) screen).onResp(resp);
        assertTrue(screen.isFinishing());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent broadcast = sent.get(sent.size() - 1);
        assertEquals("com.selbenix.w18.ACTION_GET_CODE_OK", broadcast.getAction());
        assertEquals(context.getPackageName(), broadcast.getPackage());
        return broadcast;
    }

    /**
     * JUnit makes a new test object for each test, so this list never carries requests from one
     * test into another.
     */
    private final List<Request<?>> requests = new ArrayList<Request<?>>();

    /** Keeps the app's requests in requests instead of sending them. */
    private void keepRequests() {
        // The instance initializer attaches Robolectric's application as base context, so Context
        // calls on the replacement work. keepRequests has to run before MainActivity is built, or
        // its requests would not land in requests.
        MyApplication.instance = new MyApplication() {
            {
                attachBaseContext(context);
            }

            @Override
            public void addRequestWithTag(Request<?> request, String tag) {
                requests.add(request);
            }
        };
    }

    /** The kept request whose address holds the part, answered with this body and a success status. */
    private void reply(String part, String body) throws Exception {
        for (Request<?> request : requests) {
            if (request.getUrl().contains(part)) {
                // ExecutorDelivery with Runnable::run delivers on the calling thread, so the
                // request's listener has already run when reply returns. Every matching request is
                // answered; if none matches, nothing happens.
                new ExecutorDelivery(Runnable::run).postResponse(request, Response.success(new JSONObject(body), null));
            }
        }
    }

    @Test
    public void theStartSignsInAndTradesTheCodeWeChatAnswersWith() {
        keepRequests();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(context.getString(R.string.wx_tips), ShadowToast.getTextOfLatestToast());
        // Dropping the start-up requests leaves the count below covering only code exchanges.
        requests.clear();

        assertEquals("CODE1", answer(com.selbenix.smarthome.wxapi.WXEntryActivity.class, BaseResp.ErrCode.ERR_OK, "CODE1").getStringExtra("code"));
        assertEquals("CODE2", answer(com.selbenix.w10.wxapi.WXEntryActivity.class, BaseResp.ErrCode.ERR_OK, "CODE2").getStringExtra("code"));
        // On cancel or denial the broadcast still comes, carrying the error code as text in place
        // of a code: ERR_USER_CANCEL gives -2 and ERR_AUTH_DENIED gives -4.
        assertEquals("-2", answer(com.selbenix.wm7.wxapi.WXEntryActivity.class, BaseResp.ErrCode.ERR_USER_CANCEL, null).getStringExtra("code"));
        // Four callback screens from different wxapi packages all answer on the same action.
        assertEquals("-4", answer(com.selbenix.wp6.wxapi.WXEntryActivity.class, BaseResp.ErrCode.ERR_AUTH_DENIED, null).getStringExtra("code"));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the two ERR_OK answers are expected to lead to a request, CODE1's first, each
        // carrying its code as a query parameter.
        assertEquals(2, requests.size());
        assertTrue(requests.get(0).getUrl(), requests.get(0).getUrl().startsWith("https://api.weixin.qq.com/sns/oauth2/access_token?appid=&secret=&code=CODE1&"));
        assertTrue(requests.get(1).getUrl(), requests.get(1).getUrl().contains("&code=CODE2&"));
    }

    @Test
    public void errorBodiesForARevokedRefreshTokenAndAUsedCodeAreAnswered() throws Exception {
        // the sign-in of another test may still hold its store
        Field instance = WechatLogin.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SensorNameStore store = new SensorNameStore(context);
        // The refresh token expires a day from now, so start-up is expected to try refreshing with
        // it.
        store.saveRefreshToken("REVOKED");
        store.saveRefreshExpireTime(System.currentTimeMillis() + 86400000L);
        keepRequests();
        Robolectric.buildActivity(MainActivity.class).setup();
        // WeChat is asked for a fresh authorisation; here it is not installed
        reply("refresh_token=REVOKED", "{\"errcode\":40030,\"errmsg\":\"invalid refresh_token\"}");
        assertEquals(context.getString(R.string.wx_tips), ShadowToast.getTextOfLatestToast());

        answer(com.selbenix.smarthome.wxapi.WXEntryActivity.class, BaseResp.ErrCode.ERR_OK, "USED");
        shadowOf(Looper.getMainLooper()).idle();
        // A 40163 error body for the exchanged code is expected to end in the failure toast.
        reply("&code=USED&", "{\"errcode\":40163,\"errmsg\":\"code been used\"}");
        assertEquals("授权失败！", ShadowToast.getTextOfLatestToast());
    }
}
