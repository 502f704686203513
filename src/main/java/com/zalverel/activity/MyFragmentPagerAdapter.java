/*
 * Feeds a tab pager with one post list fragment per menu category; the page order can be mirrored
 * for right-to-left layouts on old releases. Each fragment gets its category and a first-load flag
 * in its arguments. The index method maps page positions to list indexes and back again.
 */
package com.zalverel.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zalverel.fragment.ListPostFragment;
import com.zalverel.interfaces.HomePageFirstLoad;
import com.zalverel.object.Category;
import com.zalverel.object.CategoryPage;

import java.util.Collections;
import java.util.List;

/** One post list per menu category, the tab titles being the category names. */
public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private final CategoryPage menu;
    private final boolean reversed;
    private final HomePageFirstLoad firstLoad;

    public MyFragmentPagerAdapter(FragmentManager fm, CategoryPage menu, boolean isRtlPre17Api, HomePageFirstLoad firstLoad) {
        super(fm);
        this.menu = menu;
        this.reversed = isRtlPre17Api;
        this.firstLoad = firstLoad;
    }

    private List<Category> categories() {
        // A missing menu or a missing category list counts as no categories, so the pager has no
        // pages.
        return menu == null || menu.getList_categories() == null ? Collections.<Category>emptyList() : menu.getList_categories();
    }

    private int index(int position) {
        // With 4 categories in reversed order, page 0 shows category 3 and page 3 shows category
        // 0; the mapping is its own inverse.
        return reversed ? getCount() - 1 - position : position;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        args.putSerializable(ListPostFragment.SERIALIZATION, categories().get(index(position)));
        // the first list made refreshes the favourites, unless a push already opened an article
        args.putSerializable(ListPostFragment.FIRST_LOAD, firstLoad.getFirstLoad());
        // The flag is used up by the first fragment made, so every later one gets false, including
        // any the pager rebuilds.
        firstLoad.setFirstLoad(false);
        ListPostFragment fragment = new ListPostFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return categories().size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories().get(index(position)).getName();
    }

    /** The page of the category with this slug, or -1. */
    public int getPositionBySlug(String slug) {
        List<Category> categories = categories();
        for (int i = 0; slug != null && i < categories.size(); i++) {
            if (slug.equals(categories.get(i).getSlug())) {
                // Here i is a list index, and index turns it into a page: list 1 of 4 is page 2
                // when reversed.
                return index(i);
            }
        }
        return -1;
    }
}
