/*
 * Lazily created singleton full-screen ad controller for the call page, giving a fixed analytics
 * key and the shared full-screen placement; release clears it so getInstance builds a new one.
 */
package com.dralavia.fakecall.ads;

import com.dralavia.fakecall.util.AdHelper;

public class CallPageFullScreenAd extends FullScreenAdController {

    private static CallPageFullScreenAd instance;

    public static synchronized CallPageFullScreenAd getInstance() {
        if (instance == null) {
            instance = new CallPageFullScreenAd();
        }
        return instance;
    }

    @Override
    public String getAdKey() {
        return "假电话页面点击save全屏广告";
    }

    @Override
    public String getPlacement() {
        return AdHelper.fullScreenPlacement;
    }

    @Override
    public void resetInstance() {
        instance = null;
    }
}
