/*
 * Adapts the Facebook native recycler wrapper to the common list wrapper, using the wrapped
 * adapter's calculator to find ad rows and map positions.
 */
package com.zalverel.tools.ads.native_ads_list;

import com.zalverel.tools.ads.native_ads_list.facebook.FacebookNativeRecyclerAdapterWrapper;

public class FacebookListPostAdapterWrapper extends ListPostAdapterWrapper<FacebookNativeRecyclerAdapterWrapper> {
    public FacebookListPostAdapterWrapper(FacebookNativeRecyclerAdapterWrapper facebookNativeRecyclerAdapterWrapper) {
        super(facebookNativeRecyclerAdapterWrapper);
    }

    @Override
    public boolean isAdPosition(int position) {
        // The calculator decides from the fetched ad count whether this row can hold an ad.
        return getmAdapter().getAdapterCalculator().canShowAdAtPosition(position, getmAdapter().getFetchedAdsCount());
    }

    @Override
    public int getOriginalContentPosition(int position) {
        // Subtracts the ad rows before this position, using the fetching ad count and the post
        // adapter's item count, to get the post index.
        return getmAdapter().getAdapterCalculator().getOriginalContentPosition(position, getmAdapter().getFetchingAdsCount(), getmAdapter().getAdapter().getItemCount());
    }

    @Override
    public void release() {
        getmAdapter().release();
    }
}
