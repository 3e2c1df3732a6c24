package com.dralavia.fakecall.incall;

/**
 * The HTC call screen (device type 4). It uses the two-way sliding tab screen and its layout.
 */
public class InCallActivityHTC extends InCallActivity {
}
