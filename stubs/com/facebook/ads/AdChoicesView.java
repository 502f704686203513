/*
 * Stand-in for Facebook Audience Network 4.x (com.facebook.ads): the served versions lack the
 * members this app calls. There is no ad server here, so views are made but every load reports
 * an error through its listener.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdChoicesView extends LinearLayout {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
