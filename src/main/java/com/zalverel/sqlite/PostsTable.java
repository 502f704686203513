/*
 * Saves downloaded posts into the shared database and reads them back, either whole from their
 * stored JSON or as list rows. insertPostWithCheck fills the list columns from a PostListItem made
 * from the post and keeps the full JSON beside them. getPostsById turns that JSON back into a Post
 * through toPost, and getFavoritePosts reads only the list columns, in the site's order. Table's
 * open() must run first, since every method here uses its db.
 */
package com.zalverel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalverel.object.Post;
import com.zalverel.object.PostListItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The stored posts, whole, and the categories they were downloaded for. */
public class PostsTable extends Table {
    public PostsTable(Context context) {
        super(context, "posts");
    }

    /** Stores or replaces the post; a non-empty slug also links it to that category. */
    public void insertPostWithCheck(Post post, String categorySlug) {
        PostListItem item = new PostListItem(post);
        ContentValues values = new ContentValues();
        values.put("id", post.getId());
        values.put("title", item.title);
        values.put("comments_count", item.comments_count);
        values.put("custom1", item.custom1);
        values.put("excerpt", item.excerpt);
        values.put("date", post.getRawDate());
        values.put("image_url", item.image_url);
        values.put("image_width", item.image_width);
        values.put("image_height", item.image_height);
        // SQLite has no boolean column, so sticky is kept as 1 or 0, which lets POST_ORDER put
        // sticky posts first with DESC.
        values.put("sticky", item.sticky ? 1 : 0);
        values.put("json", post.getJson());
        // REPLACE on the primary key id overwrites an older copy of the same post instead of
        // failing.
        db.insertWithOnConflict("posts", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (categorySlug != null && !categorySlug.isEmpty()) {
            ContentValues link = new ContentValues();
            link.put("post_id", post.getId());
            link.put("slug", categorySlug);
            // IGNORE on the (post_id, slug) key keeps a single link when the same post is
            // downloaded again for that category.
            db.insertWithOnConflict("posts_categories", null, link, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    public Post getPostsById(int postId) {
        try (Cursor c = query("SELECT json FROM posts WHERE id = ?", String.valueOf(postId))) {
            // Null when no row has that id.
            return c.moveToFirst() ? toPost(c.getString(0)) : null;
        }
    }

    public List<PostListItem> getFavoritePosts(List<Integer> ids) {
        String[] args = new String[ids.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(ids.get(i));
        }
        // One placeholder per id: ids [5, 9] give "?,?" with args {"5", "9"}. Rows come back in
        // POST_ORDER, not in the order of ids, and ids with no stored post are simply absent.
        String marks = android.text.TextUtils.join(",", Collections.nCopies(args.length, "?"));
        List<PostListItem> list = new ArrayList<>();
        try (Cursor c = query("SELECT " + LIST_ITEM_COLUMNS + " FROM posts p WHERE p.id IN (" + marks + ")" + POST_ORDER, args)) {
            while (c.moveToNext()) {
                list.add(new PostListItem(c));
            }
        }
        return list;
    }

    /**
     * Gives null for a null string or for text that is not valid JSON, so callers only need to
     * test for null.
     */
    static Post toPost(String json) {
        try {
            return json == null ? null : Post.fromJson(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }
}
