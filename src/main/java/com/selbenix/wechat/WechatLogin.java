/*
 * Runs a WeChat OAuth login through one shared instance, which keeps the first context it is given
 * and a store for tokens and expiry times. login uses the stored expiries to choose a path: ask
 * the WeChat app for authorisation, report success at once, or refresh the access token.
 * requestAccessToken, given an authorisation code, and refreshAccessToken each send a JSON request
 * and save the returned tokens with their expiries. Each then broadcasts ACTION_GET_TOKEN_OK and
 * calls fetchUserInfo, which stores the nickname and avatar URL. A refresh whose response can't be
 * parsed resets the refresh expiry and goes back into login.
 */
package com.selbenix.wechat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selbenix.MyApplication;
import com.selbenix.common.SensorNameStore;
import com.selbenix.util.Logger;
import com.selbenix.w18.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatLogin {
    private SensorNameStore tokenStore;
    private static WechatLogin instance;
    private Context context;
    private final String logTag="TAG_dev";
    private WechatLogin(Context context){
        this.context=context;
        tokenStore=new SensorNameStore(context);
    }
    /**
     * Creates the instance on first use only; a context passed on any later call is ignored.
     */
    public static WechatLogin getInstance(Context context){
        if(instance==null){
            instance=new WechatLogin(context);
        }
        return instance;
    }

    /**
     * 根据code授权码请求access_token
     * @param code
     */
    public void requestAccessToken(String code){
        String AppId="";
        String secret="";
        String url="https://api.weixin.qq.com/sns/oauth2/access_token?appid="+AppId+"&secret="+secret+"&code="+code+"&grant_type=authorization_code";
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(url, null, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                JSONObject obj= (JSONObject) response;
                //获取AccessToken_token和openid
                try {
                    // A missing field, as in WeChat's error body for a bad or used code, throws
                    // JSONException: nothing is saved and the catch below reports the failure as
                    // the error listener does for request failures.
                    String refresh_token=obj.getString("refresh_token").toString().trim();
                    String access_token=obj.getString("access_token").toString().trim();
                    String openid=obj.getString("openid").toString().trim();
                    // expires_in is in seconds: 7200 stores an expiry 6,900,000 ms after getTime.
                    int tokenExpire=obj.getInt("expires_in");
                    // Taken once, so both saved expiry times count from the same moment.
                    long getTime=System.currentTimeMillis();
                    tokenStore.saveTokenAndOpenId(access_token,openid);
                    tokenStore.saveRefreshToken(refresh_token);
                    //access_token过期时间提前300秒
                    tokenStore.saveTokenExpireTime(getTime+(tokenExpire-300)*1000L);
                    //refresh_token在29天后视为失效，需要重新授权
                    tokenStore.saveRefreshExpireTime(getTime+2505600000L);
                    // Success is broadcast before the user-info request is sent, so listeners
                    // don't wait for the nickname and avatar lookup.
                    context.sendBroadcast(new Intent("com.selbenix.w18.ACTION_GET_TOKEN_OK"));
                    fetchUserInfo(access_token,openid);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "授权失败！", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.debug(logTag,"获取Token失败: "+error);
                Toast.makeText(context, "授权失败！", Toast.LENGTH_SHORT).show();
            }
        });
        // The request is queued on the application-wide Volley queue and its listeners run later,
        // so this method returns before any token is saved.
        MyApplication.instance.addRequestWithDefaultTag(jsonObjectRequest);
    }
    /**
     * 刷新Access_Token
     */
    public void refreshAccessToken(){
        String AppId = "";
        String refresh_token = tokenStore.getRefreshToken();
        // With no stored refresh token nothing is sent and nothing is broadcast.
        if(TextUtils.isEmpty(refresh_token)){
            return;
        }
        String url="https://api.weixin.qq.com/sns/oauth2/refresh_token?appid="+AppId+"&grant_type=refresh_token"+"&refresh_token="+refresh_token;
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(url, null, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                JSONObject obj= (JSONObject) response;
                //刷新access_token和refresh_token
                try {
                    String refresh_token=obj.getString("refresh_token").toString().trim();
                    String access_token=obj.getString("access_token").toString().trim();
                    String openid=obj.getString("openid").toString().trim();
                    int tokenExpire=obj.getInt("expires_in");
                    tokenStore.saveTokenAndOpenId(access_token,openid);
                    tokenStore.saveRefreshToken(refresh_token);
                    // Only the access-token expiry is renewed; the refresh expiry saved at the
                    // last code exchange is left as it is.
                    tokenStore.saveTokenExpireTime((tokenExpire-300)*1000L+System.currentTimeMillis());
                    context.sendBroadcast(new Intent("com.selbenix.w18.ACTION_GET_TOKEN_OK"));
                    fetchUserInfo(access_token,openid);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An error body means the refresh token is invalid or revoked: it is marked
                    // expired and WeChat is asked for a fresh authorisation.
                    tokenStore.saveRefreshExpireTime(0);
                    // login compares the current time against the 0 just saved, which sends it to
                    // the authorisation branch rather than back here.
                    login();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.debug(logTag,"refresh_token刷新失败: "+error);
                // A request failure only shows a toast; the stored expiries are unchanged, so the
                // next login call tries the refresh again.
                Toast.makeText(context, "超过30天，refresh_token失效，请重新授权！", Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.instance.addRequestWithDefaultTag(jsonObjectRequest);
    }

    /**
     * 获取用户名、头像信息等
     * @param accessToken
     * @param openId
     */
    public void fetchUserInfo(String accessToken, String openId) {
        //用户名称、头像等信息
        String url="https://api.weixin.qq.com/sns/userinfo?access_token="+accessToken+"&openid="+openId;
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(url, null, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                JSONObject obj= (JSONObject) response;
                //获取昵称和头像
                try {
                    String nickName= obj.getString("nickname").toString().trim();
                    // Turns the nickname's characters back into bytes as ISO-8859-1 and decodes
                    // those bytes as UTF-8, which restores UTF-8 text that had been read as
                    // Latin-1. The broad catch also covers the encoding exception, and any failure
                    // leaves the stored user info as it was.
                    nickName = new String(nickName.getBytes("ISO-8859-1"), "UTF-8");
                    String headImgUrl=obj.getString("headimgurl").toString().trim();
                    tokenStore.saveUserInfo(nickName,headImgUrl);
                    Logger.debug(logTag,"nickname = "+nickName);
                    Logger.debug(logTag,"headimgurl = "+headImgUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.debug(logTag,"用户信息获取失败: "+error);
                Toast.makeText(context, "用户信息获取失败！", Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.instance.addRequestWithDefaultTag(jsonObjectRequest);
    }

    /**
     * 是否存储有Token，是则走刷新流程，否则开启授权（跳转微信）
     */
    public void login(){
        // The order of the checks below matters: once the refresh token has lapsed, authorisation
        // is forced even if the access-token time would still pass.
        long tokenExpire=tokenStore.getTokenExpireTime();
        long wechatExpire = tokenStore.getRefreshExpireTime();
        long nowTime=System.currentTimeMillis();
        if(nowTime>=wechatExpire){
            //未授权或refresh_token已过期，需跳转微信授权
            String secret_key = "";
            // The same string serves as the app id for createWXAPI and registerApp, and
            // registration comes before sendReq.
            IWXAPI api= WXAPIFactory.createWXAPI(context, secret_key,true);
            api.registerApp(secret_key);
            // Without the WeChat app installed authorisation can't start, so a toast is shown and
            // nothing is broadcast.
            if (!api.isWXAppInstalled()){
                Toast.makeText(context,context.getString(R.string.wx_tips),Toast.LENGTH_SHORT).show();
                return;
            }
            // scope snsapi_userinfo asks for the access that the userinfo call in fetchUserInfo
            // needs; state is a fixed tag sent with the request.
            SendAuth.Req req=new SendAuth.Req();
            req.scope="snsapi_userinfo";
            req.state="app_wechat";
            api.sendReq(req);
            return;
        }else if(nowTime<=tokenExpire-1000*60*60){
            //距token过期还有1小时以上，直接登录成功
            context.sendBroadcast(new Intent("com.selbenix.w18.ACTION_GET_TOKEN_OK"));
            return;
        }else{
            //token即将过期或已过期，刷新token
            refreshAccessToken();
        }
    }
}
