package com.dralavia.fakecall.incall;

/**
 * The Galaxy S4 call screen (device type 12). It uses the Note 2 screen and its layout.
 */
public class InCallActivitySamsungGS4 extends InCallActivitySamsungNote2 {
}
