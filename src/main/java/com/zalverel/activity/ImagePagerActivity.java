/*
 * Shows a swipeable pager of image addresses passed in the intent, starting at the passed
 * position. Each page is a new image view that Glide fills, scaled to fit.
 */
package com.zalverel.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.inkfreenews.android.R;

import java.util.ArrayList;
import java.util.List;

/** The images of an article, to swipe through, opened at the tapped one. */
public class ImagePagerActivity extends BaseFragmentActivity {
    public static String EXTRA_IMAGES = "EXTRA_IMAGES";
    public static String EXTRA_POSITION = "EXTRA_POSITION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        // The extra must hold an ArrayList of strings; without it the list is empty and the pager
        // has no pages.
        final List<String> images = getIntent().getSerializableExtra(EXTRA_IMAGES) != null
                ? (ArrayList<String>) getIntent().getSerializableExtra(EXTRA_IMAGES) : new ArrayList<String>();
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is the image view that instantiateItem returned, so the
                // pager matches them by identity.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(ImagePagerActivity.this);
                Glide.with(ImagePagerActivity.this).load(images.get(position)).fitCenter().into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The object is the image view made in instantiateItem, so removing it drops that
                // page's view from the pager.
                container.removeView((View) object);
            }
        });
        // A negative position is raised to 0, and a missing one also gives 0, the first image.
        pager.setCurrentItem(Math.max(0, getIntent().getIntExtra(EXTRA_POSITION, 0)));
    }
}
