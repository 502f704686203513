/*
 * Stand-in for the clockbyte admobadapter library (not served): a small working replacement of
 * its AdMob express-ads recycler wrapper, with the members this app calls.
 */
package com.clockbyte.admobadapter.expressads;

import com.google.android.gms.ads.AdSize;

/** An ad unit and the size its ads are asked in. */
public class ExpressAdPreset {
    private final String adUnitId;
    private final AdSize adSize;

    public ExpressAdPreset(String adUnitId, AdSize adSize) {
        this.adUnitId = adUnitId;
        this.adSize = adSize;
    }

    public String getAdUnitId() { return adUnitId; }
    public AdSize getAdSize() { return adSize; }
}
