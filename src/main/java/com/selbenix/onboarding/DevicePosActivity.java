/*
 * Each tap starts either the camera list or ConfigChooseActivity, and this screen stays underneath
 * because it never calls finish.
 */
package com.selbenix.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.n62biz.MonitorListActivity;
import com.selbenix.w18.R;

/**
 * First screen of adding a device: the user picks the product. Its place in the list goes on as
 * "position" (0 = W10, 11 = WP6, 13 = WM522), which picks the pictures and tips of the next
 * screens. The last row, the cameras, opens the camera list, from which cameras are added.
 */
public class DevicePosActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_pos);

		ListView products = (ListView) findViewById(R.id.lv_products);
		products.setAdapter(ArrayAdapter.createFromResource(this, R.array.onb_products,
				android.R.layout.simple_list_item_1));
		products.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The camera row is found by being the last row, so it must stay last in onb_products.
		// Every other row's index is the value the next screens read, so reordering the array
		// changes which product they show.
		if (position == parent.getCount() - 1) {
			startActivity(new Intent(this, MonitorListActivity.class));
			return;
		}
		Intent it = new Intent(this, ConfigChooseActivity.class);
		it.putExtra("position", position);
		startActivity(it);
	}
}
