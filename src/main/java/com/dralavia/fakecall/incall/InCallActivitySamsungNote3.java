package com.dralavia.fakecall.incall;

/**
 * The Galaxy Note 3 call screen (device type 14). It uses the Note 2 screen and its layout.
 */
public class InCallActivitySamsungNote3 extends InCallActivitySamsungNote2 {
}
