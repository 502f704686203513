package com.zalverel.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.inkfreenews.android.R;
import com.zalverel.fragment.ListPostFragment;
import com.zalverel.utils.ToolbarUtils;

/** A screen with a toolbar and one post list, as search results and favourites show. */
abstract class ListScreen extends BaseFragmentActivity {
    protected ListPostFragment listFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ToolbarUtils.setBackgroundColor(this, toolbar);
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
