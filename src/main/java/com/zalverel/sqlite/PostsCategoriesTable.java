/*
 * Reads a category's stored posts by joining posts to posts_categories on the post id and
 * filtering on the slug. The rows are sorted by POST_ORDER, and list items use the columns in
 * LIST_ITEM_COLUMNS. The three readers give post ids, list items built from the cursor, or full
 * Posts rebuilt from stored JSON through PostsTable.toPost.
 */
package com.zalverel.sqlite;

import android.content.Context;
import android.database.Cursor;

import com.zalverel.object.Post;
import com.zalverel.object.PostListItem;

import java.util.ArrayList;
import java.util.List;

/** Which stored posts belong to which category slug, listed in the site's order. */
public class PostsCategoriesTable extends Table {
    /**
     * Shared by the readers. Each prepends its columns and appends the ordering, and the slug is
     * bound as the only parameter.
     */
    private static final String JOIN = " FROM posts p JOIN posts_categories pc ON pc.post_id = p.id WHERE pc.slug = ?";

    public PostsCategoriesTable(Context context) {
        super(context, "posts_categories");
    }

    public List<Integer> getPostIdsForCategorySlug(String slug) {
        List<Integer> ids = new ArrayList<>();
        try (Cursor c = query("SELECT p.id" + JOIN + POST_ORDER, slug)) {
            while (c.moveToNext()) {
                ids.add(c.getInt(0));
            }
        }
        return ids;
    }

    public List<PostListItem> getPostsForFragmentCategorySlug(String slug) {
        List<PostListItem> list = new ArrayList<>();
        try (Cursor c = query("SELECT " + LIST_ITEM_COLUMNS + JOIN + POST_ORDER, slug)) {
            while (c.moveToNext()) {
                list.add(new PostListItem(c));
            }
        }
        return list;
    }

    /** The category's stored posts from the offset on (all of them for a null offset); null when none. */
    public List<Post> getPostsForCategoryId(String slug, Integer offset) {
        List<Post> list = new ArrayList<>();
        // SQLite takes OFFSET only after LIMIT, and LIMIT -1 means no limit. A null offset binds
        // 0, so every stored post is returned.
        try (Cursor c = query("SELECT p.json" + JOIN + POST_ORDER + " LIMIT -1 OFFSET ?", slug, String.valueOf(offset == null ? 0 : offset))) {
            while (c.moveToNext()) {
                list.add(PostsTable.toPost(c.getString(0)));
            }
        }
        // Returns null rather than an empty list when no posts are found, the same way ZalverelAPI
        // reports failure.
        return list.isEmpty() ? null : list;
    }

    public long getNoPostsForCategorySlug(String slug, Integer offset) {
        // Counts the category's rows in posts_categories, minus the offset, floored at zero.
        // Example: 25 rows with offset 20 gives 5, and offset 30 gives 0.
        return Math.max(0, count("slug = ?", slug) - (offset == null ? 0 : offset));
    }
}
