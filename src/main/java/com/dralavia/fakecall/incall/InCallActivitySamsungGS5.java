package com.dralavia.fakecall.incall;

/**
 * The Galaxy S5 call screen (device type 21). It uses the Note 2 screen and its layout.
 */
public class InCallActivitySamsungGS5 extends InCallActivitySamsungNote2 {
}
