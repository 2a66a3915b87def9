package com.selbenix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.selbenix.fragment.MessageListFragment;
import com.selbenix.util.StringUtils;
import com.selbenix.w18.R;
import com.selbenix.wechat.WechatLogin;

/**
 * The app's start: its tabs, the user's alarm messages.
 */
public class MainActivity extends BaseActivity {

	/** WeChat's answer to the sign-in: an auth code is exchanged for a token ("-2", "-4" are not). */
	private final BroadcastReceiver wechatCodeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String code = intent.getStringExtra("code");
			if (!StringUtils.isEmpty(code) && !code.startsWith("-")) {
				WechatLogin.getInstance(context).requestAccessToken(code);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		com.selbenix.moudle.n62biz.N62Biz.getInstance().login(this);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.main_container, new MessageListFragment()).commit();
		}
		IntentFilter filter = new IntentFilter("com.selbenix.w18.ACTION_GET_CODE_OK");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(wechatCodeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(wechatCodeReceiver, filter);
		}
		WechatLogin.getInstance(getApplicationContext()).login();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wechatCodeReceiver);
	}
}
