package com.selbenix.activity;

import android.os.Bundle;

import com.selbenix.fragment.MessageListFragment;
import com.selbenix.w18.R;

/**
 * The app's start: its tabs, the user's alarm messages.
 */
public class MainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		com.selbenix.moudle.n62biz.N62Biz.getInstance().login(this);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.main_container, new MessageListFragment()).commit();
		}
	}
}
