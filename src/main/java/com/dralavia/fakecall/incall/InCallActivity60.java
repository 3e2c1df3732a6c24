package com.dralavia.fakecall.incall;

/**
 * The Android 6.0 call screen (device type 26). It uses the Android 4.0 screen and its layout.
 */
public class InCallActivity60 extends InCallActivity40 {
}
