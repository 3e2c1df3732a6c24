package com.dralavia.fakecall.incall;

/**
 * The Sony L36h call screen (device type 20). It uses the two-way sliding tab screen and its layout.
 */
public class InCallActivitySonyL36H extends InCallActivity {
}
