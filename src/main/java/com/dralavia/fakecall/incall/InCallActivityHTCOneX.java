package com.dralavia.fakecall.incall;

/**
 * The HTC One X call screen (device type 15). It uses the Android 4.0 screen and its layout.
 */
public class InCallActivityHTCOneX extends InCallActivity40 {
}
