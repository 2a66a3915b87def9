/*
 * Looks up a typed user name in the G18 store and prints all of that user's rows as one text, one
 * line per record. The base settings decide whether the user exists. The other five record types
 * follow in a fixed order: call numbers, call messages, zones, timers and net-centre numbers.
 * Every lookup goes through DbManager on the click.
 */
package com.selbenix.moudle.g18.kr8218;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selbenix.moudle.g18.bean.Area;
import com.selbenix.moudle.g18.bean.ArmDisarm;
import com.selbenix.moudle.g18.bean.BaseSet;
import com.selbenix.moudle.g18.bean.CallMess;
import com.selbenix.moudle.g18.bean.CallNum;
import com.selbenix.moudle.g18.bean.NetCenterNum;
import com.selbenix.moudle.g18.database.DbManager;
import com.selbenix.util.ToastUtil;
import com.selbenix.w18.R;

import java.util.List;

/**
 * G18 (KR-8218) login: the user name the local store keeps its rows under. Logging in shows that
 * user's records; a name with no base settings in the store is refused.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private EditText usernameEdit;
	private TextView recordsText;
	private DbManager dbManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g18_activity_login);
		usernameEdit = (EditText) findViewById(R.id.g18_et_username);
		recordsText = (TextView) findViewById(R.id.g18_tv_records);
		findViewById(R.id.g18_btn_login).setOnClickListener(this);
		// Created once per screen and reused for every login attempt.
		dbManager = new DbManager(this);
	}

	@Override
	public void onClick(View v) {
		// Trimmed so that a name typed with spaces around it still matches.
		String username = usernameEdit.getText().toString().trim();
		BaseSet baseSet = dbManager.getBaseSet(username);
		if (baseSet == null) {
			// Clears the text from a previous user so no old records stay beside the error.
			recordsText.setText("");
			ToastUtil.showShort(this, R.string.g18_no_user);
			return;
		}
		// Five values are passed to the format in this order; reordering them here changes what
		// the user sees.
		StringBuilder text = new StringBuilder(getString(R.string.g18_base_set,
				baseSet.getHostnum(), baseSet.getHostpass(), baseSet.getDelayarm(),
				baseSet.getDelaycall(), baseSet.getCID()));
		List<CallNum> callNums = dbManager.getCallNums(username);
		// The null check sits in the loop condition, so a null list appends nothing instead of
		// throwing.
		for (int i = 0; callNums != null && i < callNums.size(); i++) {
			text.append('\n').append(getString(R.string.g18_call_num,
					callNums.get(i).getNumber(), callNums.get(i).getTelnum()));
		}
		List<CallMess> callMesses = dbManager.getCallMesses(username);
		for (int i = 0; callMesses != null && i < callMesses.size(); i++) {
			text.append('\n').append(getString(R.string.g18_call_mess,
					callMesses.get(i).getNum(), callMesses.get(i).getMess()));
		}
		List<Area> areas = dbManager.getAreas(username);
		for (int i = 0; areas != null && i < areas.size(); i++) {
			Area area = areas.get(i);
			text.append('\n').append(getString(R.string.g18_area, area.getNumber(),
					area.getType(), area.getIsSound(), area.getMess(), area.getCode(),
					area.getNonc()));
		}
		List<ArmDisarm> armDisarms = dbManager.getArmDisarms(username);
		for (int i = 0; armDisarms != null && i < armDisarms.size(); i++) {
			ArmDisarm timer = armDisarms.get(i);
			// The seven weekday flags go in as a single format argument after the open and close
			// times.
			text.append('\n').append(getString(R.string.g18_arm_disarm, timer.getNum(),
					timer.getOpentime(), timer.getClosetime(), timer.getMonday()
							+ timer.getTuesday() + timer.getWednesday() + timer.getThursday()
							+ timer.getFriday() + timer.getSaturday() + timer.getSunday()));
		}
		List<NetCenterNum> netCenterNums = dbManager.getNetCenterNums(username);
		for (int i = 0; netCenterNums != null && i < netCenterNums.size(); i++) {
			text.append('\n').append(getString(R.string.g18_net_center,
					netCenterNums.get(i).getNum(), netCenterNums.get(i).getTelephone()));
		}
		// All lines are shown at once after the lookups, replacing any earlier text.
		recordsText.setText(text);
	}
}
