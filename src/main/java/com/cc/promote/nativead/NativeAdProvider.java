/*
 * Describes one native ad network's setup: whether it is enabled, its name, unit and placement
 * identifiers, an AdMob request builder and ad size, and flags for fallback, auto refresh and test
 * mode.
 */
package com.cc.promote.nativead;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

public interface NativeAdProvider {

    public boolean isEnabled();

    public String getNetworkName();

    public String getAdUnitId();

    public String getPlacementId();

    public String getPlacementTag();

    public String getPlacementIdFor(Context context);

    public AdRequest.Builder buildAdRequest(Context mContext);

    public AdSize getAdSize();

    public boolean isFallbackEnabled();

    public boolean isAutoRefresh();

    public boolean isTestMode();
}
