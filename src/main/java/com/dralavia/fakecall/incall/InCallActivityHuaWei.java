package com.dralavia.fakecall.incall;

/**
 * The Huawei call screen (device type 29). It uses the Android 4.0 screen and its layout.
 */
public class InCallActivityHuaWei extends InCallActivity40 {
}
