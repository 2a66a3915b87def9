package com.selbenix.moudle.gd16.activity;

import com.selbenix.moudle.gd13.activity.DeviceControlActivity_GD13;
import com.selbenix.w18.R;

/**
 * Control screen of a WGD16 device: the GD13 screen with the percent gauge (gd16 WaveView) on
 * top. No data point that would feed the gauge is named in the code, so it keeps its own level.
 */
public class DeviceControlActivity_GD16 extends DeviceControlActivity_GD13 {
	{
		layoutId = R.layout.gd16_activity_control;
	}
}
