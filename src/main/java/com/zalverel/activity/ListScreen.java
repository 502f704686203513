package com.zalverel.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.inkfreenews.android.R;
import com.zalverel.fragment.ListPostFragment;
import com.zalverel.utils.ToolbarUtils;

/** A screen with a toolbar and one post list, as search results and favourites show. */
abstract class ListScreen extends BaseFragmentActivity {
    protected ListPostFragment listFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = setContentViewWithToolbar(R.layout.activity_list);
        ToolbarUtils.setTitle(this, toolbar, getScreenTitle());
        listFragment = new ListPostFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.list_container, listFragment).commitNow();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // the list's views exist once the screen has started
        listFragment.disablePull();
    }

    protected abstract String getScreenTitle();
}
