package com.dralavia.fakecall.incall;

/**
 * The Xiaomi call screen on Android 5.0 and later (device type 31). It uses the Android 4.0 screen
 * and its layout.
 */
public class InCallActivityXiaoMi60 extends InCallActivity40 {
}
