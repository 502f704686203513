/*
 * Lists the saved favourite posts in the shared list screen, loading them again each time the
 * screen comes to the front.
 */
package com.zalverel.activity;

import com.inkfreenews.android.R;
import com.zalverel.tools.CommonFunctions;

/** The favourite posts. */
public class FavoritesActivity extends ListScreen {
    @Override
    protected void onResume() {
        super.onResume();
        listFragment.loadPosts(CommonFunctions.getFavorites(this), null);
    }

    @Override
    protected String getScreenTitle() {
        return getString(R.string.page_title_favorites);
    }
}
