package com.selbenix.moudle.k5.device;

/**
 * The K5 host's timed arm and disarm: the timer screen started with "timingType" 1 (AutoArm1 to
 * AutoArm4).
 */
public class TimingBCFActivity extends TimingSwitchActivity {
}
