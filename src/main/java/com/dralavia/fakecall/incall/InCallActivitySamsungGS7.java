package com.dralavia.fakecall.incall;

/**
 * The Galaxy S7 call screen (device type 32). It uses the Note 2 screen and its layout.
 */
public class InCallActivitySamsungGS7 extends InCallActivitySamsungNote2 {
}
