package com.dralavia.fakecall.incall;

/**
 * The Xiaomi call screen (device type 25). It uses the Android 4.0 screen and its layout.
 */
public class InCallActivityXiaoMi extends InCallActivity40 {
}
