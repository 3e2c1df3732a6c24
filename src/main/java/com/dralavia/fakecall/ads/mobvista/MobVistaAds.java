package com.dralavia.fakecall.ads.mobvista;

import android.app.Activity;

/**
 * Stand-in for the Mobvista offer wall ("more apps"), a vendor SDK feature that is not part of
 * this build: preload() warms nothing and startWall opens no wall.
 */
public class MobVistaAds {

    public static void preload() {
    }

    public static void startWall(Activity activity) {
    }
}
