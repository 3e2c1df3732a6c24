package com.dralavia.fakecall.incall;

/**
 * The Galaxy Note 4 call screen (device type 23). It uses the Note 2 screen and its layout.
 */
public class InCallActivitySamsungNote4 extends InCallActivitySamsungNote2 {
}
