package com.dralavia.fakecall.incall;

/**
 * The Android 4.1 call screen (device type 11). It uses the Android 4.0 screen and its layout.
 */
public class InCallActivity41 extends InCallActivity40 {
}
