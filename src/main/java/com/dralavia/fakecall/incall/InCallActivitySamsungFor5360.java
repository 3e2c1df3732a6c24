package com.dralavia.fakecall.incall;

/**
 * The Samsung GT-S5360 call screen (device type 19). It uses the older Samsung screen with its sliding
 * tab and its layout.
 */
public class InCallActivitySamsungFor5360 extends InCallActivitySamsung {
}
