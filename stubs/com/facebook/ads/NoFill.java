// Part of the Facebook Audience Network stand-in: answers a request on the main thread with
// "no fill", as the real network answers asynchronously.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

class NoFill implements Runnable {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Ad ad;
    private AdListener listener;

    NoFill(Ad ad) {
        this.ad = ad;
    }

    void post(AdListener listener) {
        this.listener = listener;
        handler.removeCallbacks(this);
        handler.post(this);
    }

    void cancel() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onError(ad, AdError.NO_FILL);
        }
    }
}
