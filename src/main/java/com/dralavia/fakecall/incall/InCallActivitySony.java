package com.dralavia.fakecall.incall;

/**
 * The Sony call screen (device type 10). It uses the two-way sliding tab screen and its layout.
 */
public class InCallActivitySony extends InCallActivity {
}
