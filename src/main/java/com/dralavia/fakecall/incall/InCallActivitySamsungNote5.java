package com.dralavia.fakecall.incall;

/**
 * The Galaxy Note 5 call screen (device type 28). It uses the Note 2 screen and its layout.
 */
public class InCallActivitySamsungNote5 extends InCallActivitySamsungNote2 {
}
