/*
 * Lets the user choose AP or airlink configuration, passes the position extra to the chosen page,
 * and closes itself so Back does not return here.
 */
package com.selbenix.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selbenix.activity.BaseActivity;
import com.selbenix.w18.R;

public class ConfigChooseActivity extends BaseActivity implements
		View.OnClickListener {

	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_config_choose);

		ImageView back = (ImageView) findViewById(R.id.ivBack);
		LinearLayout airlink = (LinearLayout) findViewById(R.id.ll_airlink);
		LinearLayout aplink = (LinearLayout) findViewById(R.id.ll_aplink);

		back.setOnClickListener(this);
		airlink.setOnClickListener(this);
		aplink.setOnClickListener(this);

		if (getIntent() != null) {
			// Defaults to 0 when the extra is missing; the value is passed on unchanged to
			// whichever page the user picks.
			position = getIntent().getIntExtra("position", 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.ll_aplink:
			// ap模式
			Intent it = new Intent(this, APPrepareActivity.class);
			it.putExtra("position", position);
			startActivity(it);
			finish();
			break;
		case R.id.ll_airlink:
			// airlink模式
			Intent intent = new Intent(this, WifiPwdActivity.class);
			intent.putExtra("position", position);
			startActivity(intent);
			finish();
			break;
		}
	}

}
