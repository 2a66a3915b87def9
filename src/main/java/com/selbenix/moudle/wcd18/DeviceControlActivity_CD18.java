package com.selbenix.moudle.wcd18;

import com.selbenix.moudle.gd13.activity.DeviceControlActivity_GD13;
import com.selbenix.w18.R;

/**
 * Control screen of a WCD18 device: the GD13 screen with the raw-value gauge (wcd18 WaveView) on
 * top. No data point that would feed the gauge is named in the code, so it keeps its own value.
 */
public class DeviceControlActivity_CD18 extends DeviceControlActivity_GD13 {
	{
		layoutId = R.layout.cd18_activity_control;
	}
}
