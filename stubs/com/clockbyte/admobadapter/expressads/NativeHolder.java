/*
 * Stand-in for the clockbyte admobadapter library (not served): a small working replacement of
 * its AdMob express-ads recycler wrapper, with the members this app calls.
 */
package com.clockbyte.admobadapter.expressads;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/** The row holding an ad. */
public class NativeHolder extends RecyclerView.ViewHolder {
    private final ViewGroup adViewWrapper;

    public NativeHolder(ViewGroup adViewWrapper) {
        super(adViewWrapper);
        this.adViewWrapper = adViewWrapper;
    }

    public ViewGroup getAdViewWrapper() {
        return adViewWrapper;
    }
}
