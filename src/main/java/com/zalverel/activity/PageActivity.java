/*
 * Shows one site page in a web view with loading and error views. The page record is found by id
 * in the menu stored in the database, and the toolbar takes its title. The page is then loaded
 * from the passed address and its opening is tracked.
 */
package com.zalverel.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.inkfreenews.android.R;
import com.zalverel.object.CategoryPage;
import com.zalverel.object.Page;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.EventsTracker;
import com.zalverel.utils.ToolbarUtils;
import com.zalverel.views.MLWebViewWithLoading;

import java.util.List;

/** A page of the site, kept for reading offline. */
public class PageActivity extends BaseFragmentActivity {
    public static String EXTRA_ID = "EXTRA_ID";
    public static String EXTRA_URL = "EXTRA_URL";
    public static String EXTRA_IS_FROM_MENU = "EXTRA_IS_FROM_MENU";

    /** The page of the list with this id, or null. */
    public static Page getPage(int id, List<Page> pages) {
        if (pages != null) {
            for (Page page : pages) {
                if (page.getId() == id) {
                    return page;
                }
            }
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = setContentViewWithToolbar(R.layout.layout_webpage);

        int id = getIntent().getIntExtra(EXTRA_ID, 0);
        String url = getIntent().getStringExtra(EXTRA_URL);
        CategoryPage menu = CommonFunctions.getAllForLeftMenuFromDB(this);
        Page page = getPage(id, menu != null ? menu.getList_pages() : null);
        if (page == null) {
            // An id missing from the stored menu, or a menu that is missing altogether, still gets
            // a page with that id and an empty title, so the toolbar and the loader have a page to
            // work with.
            page = new Page(id, "", Page.POST_FIELDS.LIST_TYPE_MENU);
        }
        ToolbarUtils.setTitle(this, toolbar, page.getTitle());

        MLWebViewWithLoading webView = (MLWebViewWithLoading) findViewById(R.id.txt_descr_art);
        webView.setup(this, null);
        webView.reloadPage(this, page, url, findViewById(R.id.layout_error));
        EventsTracker.getTracker().trackPageOpen(url);
    }
}
