package com.dralavia.fakecall.incall;

/**
 * The Galaxy S3 call screen (device type 7). It is built from the same gs3 ring icons as the Note 2
 * screen and uses that screen and its layout.
 */
public class InCallActivitySamsungGS3 extends InCallActivitySamsungNote2 {
}
