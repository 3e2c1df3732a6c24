/*
 * Singleton full-screen ad for the moment a widget-started call ends, supplying its key, ad unit
 * and reset hook to FullScreenAdController.
 */
package com.dralavia.fakecall.ads;

import com.dralavia.fakecall.util.AdHelper;

public class WidgetCallEndAdCache extends FullScreenAdController {

    private static WidgetCallEndAdCache instance;
    public static synchronized WidgetCallEndAdCache getInstance() {
        if (instance == null) {
            instance = new WidgetCallEndAdCache();
        }
        return instance;
    }
    @Override
    public String getAdKey() {
        // Fixed key string naming this ad slot.
        return "widget来电挂断电话时";
    }

    @Override
    public String getPlacement() {
        return AdHelper.widgetCallEndAdUnitId;
    }

    /**
     * Clears the singleton so the next getInstance call creates a new controller.
     */
    @Override
    public void resetInstance() {
        instance = null;
    }
}
