/*
 * Builds a flat list-row model of a post, either from a database cursor row read by fixed column
 * positions or from a full Post object. It picks one preview image and its size, and flags sticky
 * posts.
 */
package com.zalverel.object;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.zalverel.application.BaseApplication;

import java.util.Date;
import java.util.List;

public class PostListItem {
    public String title;
    public Date date;
    public String excerpt;
    public int id;
    public String image_url;
    public int image_width;
    public int image_height;
    public int comments_count;
    public String custom1;
    public boolean sticky;

    /**
     * Columns are read by position, so the query feeding this cursor must select id, title,
     * comment count, custom1, excerpt, raw date, image url, width, height and sticky flag in
     * exactly that order. Sticky is true only for the stored value 1.
     */
    public PostListItem(Cursor c) {
        id = c.getInt(0);
        title = c.getString(1);
        comments_count = c.getInt(2);
        custom1 = c.getString(3);
        excerpt = c.getString(4);
        date = Post.getDateFromRawValue(c.getString(5));
        image_url = c.getString(6);
        image_width = c.getInt(7);
        image_height = c.getInt(8);
        sticky = c.getInt(9) == 1;
    }

    public PostListItem(Post post) {
        id = post.getId();
        title = post.getTitle();
        comments_count = post.getComments_count();
        custom1 = post.getCustom1();
        excerpt = post.getExcerpt();
        date = post.getDate();
        if (post.getList_images() != null) {
            List<Image> images = post.getList_images();
            if (!images.isEmpty()) {
                Image image = images.get(0);
                Image.ImageStructure img = null;
                // Only the first image is used. Its largest thumbnail wins when that url is
                // non-empty. Otherwise the list_format preference picks medium-large for the
                // extended format (the default when unset), and medium for other formats or when
                // medium-large is null.
                if (!image.getLargestThumb().url.isEmpty()) {
                   img = image.getLargestThumb();
                } else {
                    SharedPreferences settings = BaseApplication.getContext().getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);
                    boolean extendListFormat = settings.getString("list_format", "extended").equals("extended");
                    if (extendListFormat && image.getMediumLarge() != null) {
                        img = image.getMediumLarge();
                    } else if (image.getMedium() != null) {
                        img = image.getMedium();
                    }
                }
                // With no usable image, image_url stays null and width and height stay 0.
                if (img != null) {
                    image_url = img.url;
                    image_width = img.width;
                    image_height = img.height;
                }
            }
        }
        sticky = post.sticky;
    }
}
