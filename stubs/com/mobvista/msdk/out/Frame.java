// Stand-in for Mobvista's Frame (a group of ads); this stand-in serves none.
package com.mobvista.msdk.out;

public class Frame {

    private Frame() {
    }
}
