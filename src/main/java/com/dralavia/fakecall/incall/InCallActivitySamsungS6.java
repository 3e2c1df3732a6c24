package com.dralavia.fakecall.incall;

/**
 * The Galaxy S6 call screen (device type 24). It uses the Note 2 screen and its layout.
 */
public class InCallActivitySamsungS6 extends InCallActivitySamsungNote2 {
}
