/*
 * Blocking calls to the site plugin's endpoints through one shared OkHttpClient. Each URL is built
 * from SettingsUtils at call time, so a changed site address takes effect on the next call. get is
 * the single GET path and gives the body or null. The list calls go through posts, which turns the
 * "posts" array into Post objects with Post.fromJson. execute blocks the calling thread until the
 * answer arrives.
 */
package com.zalverel.network;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.zalverel.config.Config;
import com.zalverel.object.Category;
import com.zalverel.object.CategoryPage;
import com.zalverel.object.Comment;
import com.zalverel.object.Page;
import com.zalverel.object.Post;
import com.zalverel.object.URL;
import com.zalverel.utils.SettingsUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking client of the site plugin's HTTP API (JSON, HTML for content). Failures give null, or
 * an empty answer where the callers expect one.
 */
public class ZalverelAPI {
    private static final String TAG = "ZalverelAPI";
    /**
     * Shared by every instance and call, so connections and threads are pooled.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private static String api(String path) {
        return SettingsUtils.getPluginsUrl() + path;
    }

    private static String get(String url) {
        // try-with-resources closes the response in every case. A non-2xx status gives null, like
        // a network failure. IllegalArgumentException covers a malformed URL passed to the request
        // builder.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.isSuccessful() ? response.body().string() : null;
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "GET " + url + " failed: " + e);
            return null;
        }
    }

    /**
     * A null offset adds no parameter. Example: slug "news" with offset 20 gives
     * ".../posts?category=news&offset=20".
     */
    private static String query(Uri.Builder builder, Integer offset) {
        if (offset != null) {
            builder.appendQueryParameter("offset", String.valueOf(offset));
        }
        return builder.build().toString();
    }

    private static List<Post> posts(String url) {
        String body = get(url);
        if (body == null) {
            return null;
        }
        try {
            // A body without a "posts" array, or one that is not JSON, throws and ends as null. A
            // valid but empty array gives an empty list, so callers can tell failure from "no more
            // posts".
            JSONArray array = new JSONObject(body).getJSONArray("posts");
            List<Post> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(Post.fromJson(array.getJSONObject(i)));
            }
            return list;
        } catch (Exception e) {
            Log.e(TAG, "bad posts answer: " + e);
            return null;
        }
    }

    public List<Post> getAllPosts(Context context, Integer offset) {
        return posts(query(Uri.parse(api("/posts")).buildUpon(), offset));
    }

    public List<Post> getPostsByCategorySlug(String slug, Integer offset) {
        // The ALL_POSTS slug maps to the unfiltered list instead of a category filter.
        if (Config.ALL_POSTS.equals(slug)) {
            return getAllPosts(null, offset);
        }
        return posts(query(Uri.parse(api("/posts")).buildUpon().appendQueryParameter("category", slug), offset));
    }

    public List<Post> getPostsBySearch(String query, Integer offset) {
        return posts(query(Uri.parse(api("/posts")).buildUpon().appendQueryParameter("search", query), offset));
    }

    public GetPostResult getPostResult(int postId) {
        Post post = null;
        String body = get(api("/post?post_id=" + postId));
        try {
            // A failed request or an unparseable body leaves the post null inside the result,
            // never a null result.
            if (body != null) {
                post = Post.fromJson(new JSONObject(body));
            }
        } catch (Exception e) {
            Log.e(TAG, "bad post answer: " + e);
        }
        return new GetPostResult(post);
    }

    public String getPostContent(Post post) {
        // Full content comes from the full-article address, not from the plugin API path.
        return get(SettingsUtils.getFullArticleUrl() + "?post_id=" + post.getId() + "&fullcontent=true");
    }

    public String getUrlContent(String url) {
        return get(url);
    }

    public String getCommentsByPost(int postId) {
        return get(api("/comments?post_id=" + postId));
    }

    public boolean addComment(Comment comment) {
        FormBody.Builder form = new FormBody.Builder()
                .add("post_id", String.valueOf(comment.getPost().getId()))
                .add("content", comment.getContent())
                .add("author", comment.getAuthor().getName())
                .add("email", comment.getAuthor().getEmail());
        if (comment.getDate_time() != null) {
            // The date is optional. The US locale keeps the digits and format fixed whatever the
            // device language.
            form.add("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(comment.getDate_time()));
        }
        Request request = new Request.Builder().url(api("/comments")).post(form.build()).build();
        try (Response response = client.newCall(request).execute()) {
            return response.isSuccessful();
        } catch (IOException e) {
            Log.e(TAG, "comment not sent: " + e);
            return false;
        }
    }

    /**
     * Returns "" on any failure or when the answer has no "version", never null.
     */
    public String getPluginVersion(String url) {
        String body = get(url);
        if (body == null) {
            return "";
        }
        try {
            return new JSONObject(body).optString("version", "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Adds the site's categories, pages and links to the given menu, after the entries it already
     * holds; on failure the menu is returned as given.
     */
    public CategoryPage getAllCategoriesPages(Context context, CategoryPage menu) {
        // Nothing is fetched into the menu on a request failure, so the caller's entries come back
        // unchanged.
        String body = get(api("/menu"));
        if (body == null) {
            return menu;
        }
        // One try covers all three sections. A bad entry stops parsing there, but the entries
        // added before it stay in the menu.
        try {
            JSONObject o = new JSONObject(body);
            JSONArray cats = o.optJSONArray("categories");
            // A missing array makes optJSONArray return null, and the loop condition then skips
            // the section.
            for (int i = 0; cats != null && i < cats.length(); i++) {
                JSONObject c = cats.getJSONObject(i);
                menu.list_categories.add(new Category(c.getString("name"), c.getString("slug"), c.getInt("id"), Category.CATEGORY_FIELDS.LIST_TYPE_MENU));
            }
            JSONArray pages = o.optJSONArray("pages");
            for (int i = 0; pages != null && i < pages.length(); i++) {
                JSONObject p = pages.getJSONObject(i);
                int id = p.getInt("id");
                // The plugin-served address is the page URL prefix followed by the id. An absent
                // "link" stays null.
                menu.list_pages.add(new Page(id, p.getString("title"), p.optString("link", null),
                        SettingsUtils.getPageUrl() + id, Page.POST_FIELDS.LIST_TYPE_MENU));
            }
            JSONArray links = o.optJSONArray("links");
            for (int i = 0; links != null && i < links.length(); i++) {
                JSONObject l = links.getJSONObject(i);
                menu.getList_urls().add(new URL(l.getString("title"), l.getString("url")));
            }
        } catch (Exception e) {
            Log.e(TAG, "bad menu answer: " + e);
        }
        return menu;
    }
}
