package com.zalverel.views;

import android.support.v7.widget.StaggeredGridLayoutManager;

/** Layout of the post lists, in one or two columns. */
public class CustomStaggeredGridLayoutManager extends StaggeredGridLayoutManager {
    public CustomStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }
}
