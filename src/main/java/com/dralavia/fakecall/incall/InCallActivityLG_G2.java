package com.dralavia.fakecall.incall;

/**
 * The LG G2 call screen (device type 17). It uses the Android 4.0 screen and its layout.
 */
public class InCallActivityLG_G2 extends InCallActivity40 {
}
