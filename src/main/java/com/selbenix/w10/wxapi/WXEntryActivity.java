/*
 * Receives the reply to a WeChat login request and passes it back to the app. onCreate and
 * onNewIntent hand each launching intent to IWXAPI.handleIntent, which calls onReq or onResp here.
 * onResp maps the errCode to a code string, broadcasts it within this app's package and then
 * finishes.
 */
package com.selbenix.w10.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	private final String tag="TAG_WXEntryActivity";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	api = WXAPIFactory.createWXAPI(this, "", true);
    	api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Keeps getIntent in step with the newest intent rather than the one that first created
		// the activity.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.e(tag, "onReq...");
		switch (req.getType()) {
			default:
				break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// Stays empty for any errCode other than the three handled below.
		String code="";
		Log.i(tag, "resp.errCode="+resp.errCode);
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Log.e(tag, "onResp...用户拒绝授权");
			// Receivers can tell denial ("-4") and cancel ("-2") apart from a real authorization
			// code.
			code="-4";  
			break;

		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Log.e(tag, "onResp...用户取消授权");
			code="-2";
			break;

		case BaseResp.ErrCode.ERR_OK:
			Log.e(tag, "onResp...用户同意授权OK");
			// A successful reply is assumed to be a SendAuth.Resp; its code field is what gets
			// broadcast.
			SendAuth.Resp sendResp=(SendAuth.Resp)resp;
			code=sendResp.code;
			break;
		default:
			break;
		}
		
		Intent intent = new Intent("com.selbenix.w18.ACTION_GET_CODE_OK");
		intent.setPackage(getPackageName());
		intent.putExtra("code", code);
		sendBroadcast(intent);
		
		finish();
	}


}
