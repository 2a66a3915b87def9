/*
 * Reuses the GD13 screen on the gd16 layout and fills its wave gauge from the first numeric data
 * point.
 */
package com.selbenix.moudle.gd16.activity;

import com.selbenix.moudle.gd13.activity.DeviceControlActivity_GD13;
import com.selbenix.moudle.gd16.customView.WaveView;
import com.selbenix.w18.R;

/**
 * Control screen of a WGD16 device: the GD13 screen with the percent gauge (gd16 WaveView) on
 * top, filled to the first numeric data point as a percent.
 */
public class DeviceControlActivity_GD16 extends DeviceControlActivity_GD13 {
	{
		layoutId = R.layout.gd16_activity_control;
	}

	/**
	 * Divides by 100, so 55 fills the gauge to 0.55.
	 */
	@Override
	protected void showGauge(int value) {
		((WaveView) findViewById(R.id.wave_view)).setCurrentWaterPercent(value / 100f);
	}
}
