/*
 * Wraps the plain post adapter when ads are off, so callers make the same wrapper calls with no
 * ads in the list.
 */
package com.zalverel.tools.ads.native_ads_list;

import com.zalverel.adapter.ListPostsAdapter;

public class OriginalListPostAdapterWrapper extends ListPostAdapterWrapper<ListPostsAdapter> {
    public OriginalListPostAdapterWrapper(ListPostsAdapter listPostsAdapter) {
        super(listPostsAdapter);
    }

    @Override
    public boolean isAdPosition(int position) {
        // No ads are inserted, so no row is an ad and every position maps to itself.
        return false;
    }

    @Override
    public int getOriginalContentPosition(int position) {
        return position;
    }

    @Override
    public void release() {
        //nothing
    }
}
