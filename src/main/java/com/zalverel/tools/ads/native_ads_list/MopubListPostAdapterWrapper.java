/*
 * Adapts a MoPub recycler adapter to the common list wrapper, using its view types and its own
 * position mapping, and destroys it on release.
 */
package com.zalverel.tools.ads.native_ads_list;

import com.mopub.nativeads.MoPubRecyclerAdapter;

public class MopubListPostAdapterWrapper extends ListPostAdapterWrapper<MoPubRecyclerAdapter> {
    public MopubListPostAdapterWrapper(MoPubRecyclerAdapter moPubRecyclerAdapter) {
        super(moPubRecyclerAdapter);
    }

    @Override
    public boolean isAdPosition(int position) {
        int viewType = getmAdapter().getItemViewType(position);
        // Any non-zero view type counts as an ad, so post rows must report view type 0 through
        // this adapter.
        return viewType != 0;
    }

    @Override
    public int getOriginalContentPosition(int position) {
        // MoPub maps the row to its post index itself.
        return getmAdapter().getOriginalPosition(position);
    }

    @Override
    public void release() {
        getmAdapter().destroy();
    }
}
