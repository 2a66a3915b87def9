/*
 * Reuses the GD13 control screen and changes only its layout and the way a value reaches the
 * gauge.
 */
package com.selbenix.moudle.wcd18;

import com.selbenix.moudle.gd13.activity.DeviceControlActivity_GD13;
import com.selbenix.w18.R;

/**
 * Control screen of a WCD18 device: the GD13 screen with the raw-value gauge (wcd18 WaveView) on
 * top, showing the first numeric data point on the gauge's own scale of 100 (its built-in 10 is
 * 10 of 100).
 */
public class DeviceControlActivity_CD18 extends DeviceControlActivity_GD13 {
	{
		// An instance initializer runs at construction, so this layout id is set before the
		// framework calls onCreate.
		layoutId = R.layout.cd18_activity_control;
	}

	@Override
	protected void showGauge(int value) {
		((WaveView) findViewById(R.id.wave_view)).setProgress(100, value);
	}
}
