package com.dralavia.fakecall.incall;

/**
 * The Asus call screen (device type 30). It uses the Android 4.0 screen and its layout.
 */
public class InCallActivityAsus extends InCallActivity40 {
}
