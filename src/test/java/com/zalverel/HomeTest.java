/*
 * Starts the home screen and checks the tabs built from the site's categories and the title of the
 * first post shown in its list.
 */
package com.zalverel;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.inkfreenews.android.R;
import com.zalverel.activity.HomepageActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class HomeTest extends AppTestBase {
    @Test
    public void startShowsCategoryTabsAndPosts() {
        HomepageActivity home = startHome();
        TabLayout tabs = home.findViewById(R.id.sliding_tabs);
        // Four tabs: the home tab, then the three categories in the site's order.
        assertEquals(4, tabs.getTabCount());
        assertEquals("Home", tabs.getTabAt(0).getText());
        assertEquals("News", tabs.getTabAt(1).getText());
        RecyclerView list = home.findViewById(R.id.gridViewArticles);
        // The list fills in the background, so the test waits for items. It then lays the list out
        // at 720 by 1280 so that child views exist to read.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        TextView firstTitle = list.getChildAt(0).findViewById(R.id.post_title);
        assertEquals("Rail line reopens after repairs", firstTitle.getText().toString());
    }
}
