package com.dralavia.fakecall.incall;

/**
 * The Android 7.0 call screen (device type 27). It uses the Android 4.0 screen and its layout.
 */
public class InCallActivity70_1 extends InCallActivity40 {
}
