package com.dralavia.fakecall.incall;

/**
 * The Android 4.4 call screen, Nexus 5 (device type 16) and Moto G (device type 22). It uses the
 * Android 4.0 screen and its layout.
 */
public class InCallActivity44 extends InCallActivity40 {
}
