package com.selbenix.moudle.s72;

import com.selbenix.moudle.gd13.activity.DeviceControlActivity_GD13;

/** Control screen of a KR-S72 device: the GD13 screen, showing the data points it reports. */
public class MainControlActivity extends DeviceControlActivity_GD13 {
}
