package com.dralavia.fakecall.incall;

/**
 * A second Android 7.0 call screen. IncallBaseActivity skips the widget ad and the analytics
 * events for it. Nothing in the app starts it.
 */
public class InCallActivity70_2 extends InCallActivity70_1 {
}
