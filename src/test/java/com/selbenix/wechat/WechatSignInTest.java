package com.selbenix.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.Request;
import com.selbenix.MyApplication;
import com.selbenix.activity.MainActivity;
import com.selbenix.w18.R;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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

    @Test
    public void theStartSignsInAndTradesTheCodeWeChatAnswersWith() {
        final List<String> requests = new ArrayList<String>();
        MyApplication.instance = new MyApplication() {
            {
                attachBaseContext(context);
            }

            @Override
            public void addRequestWithTag(Request<?> request, String tag) {
                requests.add(request.getUrl());
            }
        };
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(context.getString(R.string.wx_tips), ShadowToast.getTextOfLatestToast());
        requests.clear();

        assertEquals("CODE1", answer(com.selbenix.smarthome.wxapi.WXEntryActivity.class, BaseResp.ErrCode.ERR_OK, "CODE1").getStringExtra("code"));
        assertEquals("CODE2", answer(com.selbenix.w10.wxapi.WXEntryActivity.class, BaseResp.ErrCode.ERR_OK, "CODE2").getStringExtra("code"));
        assertEquals("-2", answer(com.selbenix.wm7.wxapi.WXEntryActivity.class, BaseResp.ErrCode.ERR_USER_CANCEL, null).getStringExtra("code"));
        assertEquals("-4", answer(com.selbenix.wp6.wxapi.WXEntryActivity.class, BaseResp.ErrCode.ERR_AUTH_DENIED, null).getStringExtra("code"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, requests.size());
        assertTrue(requests.get(0), requests.get(0).startsWith("https://api.weixin.qq.com/sns/oauth2/access_token?appid=&secret=&code=CODE1&"));
        assertTrue(requests.get(1), requests.get(1).contains("&code=CODE2&"));
    }
}
