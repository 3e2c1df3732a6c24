package com.dralavia.fakecall.incall;

/**
 * The HTC One call screen (device type 13). It uses the Android 4.0 screen and its layout.
 */
public class InCallActivityHTCOne extends InCallActivity40 {
}
