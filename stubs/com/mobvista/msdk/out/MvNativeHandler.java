// Stand-in for Mobvista's MvNativeHandler: every load reports a load error ("no fill") to its
// listener on the main thread.
package com.mobvista.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the real handler, the constructor here ignores its properties and context, and
 * registerView does nothing, so onAdLoaded, onAdFramesLoaded and onAdClick never fire.
 */
public class MvNativeHandler {

    public interface NativeAdListener {

        void onAdLoaded(List<Campaign> campaigns, int template);

        void onAdLoadError(String message);

        void onAdFramesLoaded(List<Frame> frames);

        void onAdClick(Campaign campaign);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable noFill = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onAdLoadError("no fill");
            }
        }
    };
    private NativeAdListener listener;

    public MvNativeHandler(Map<String, Object> properties, Context context) {
    }

    public static Map<String, Object> getNativeProperties(String unitId) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("unit_id", unitId);
        return properties;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        handler.removeCallbacks(noFill);
        handler.post(noFill);
    }

    public void registerView(View view, Campaign campaign) {
    }

    public void release() {
        handler.removeCallbacks(noFill);
        listener = null;
    }
}
