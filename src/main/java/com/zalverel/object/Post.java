/*
 * Builds posts from the API's JSON objects and keeps the object's text in json, so a stored copy
 * can be turned back into the same Post. Fields missing from the JSON get defaults: id -1, title
 * "", count 0, sticky false, other strings null, and null lists for missing categories or images.
 * The date is kept as raw text and parsed only when getDate is called.
 */
package com.zalverel.object;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A WordPress post as the site's API sends it; the raw JSON is kept so the post can be stored
 * and read back whole.
 */
public class Post {
    /**
     * -1 marks a post without an id, both here and from fromJson.
     */
    public int id = -1;
    public String url;
    public String title;
    public int comments_count;
    public boolean sticky;
    public List<PostCategory> list_categories;
    private String custom1;
    private String excerpt;
    private String rawDate;
    private String content;
    private List<Image> list_images;
    private String json;

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone. Null, empty or unparseable
     * text gives null rather than an exception.
     */
    public static Date getDateFromRawValue(String raw) {
        if (raw == null || raw.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(raw);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Post fromJson(JSONObject o) {
        Post post = new Post();
        // The whole object is kept first, including keys that no field reads.
        post.json = o.toString();
        post.id = o.optInt("id", -1);
        post.url = o.optString("url", null);
        post.title = o.optString("title", "");
        post.comments_count = o.optInt("comments_count");
        post.sticky = o.optBoolean("sticky");
        post.custom1 = o.optString("custom1", null);
        post.excerpt = o.optString("excerpt", null);
        post.rawDate = o.optString("date", null);
        post.content = o.optString("content", null);
        JSONArray cats = o.optJSONArray("categories");
        // An absent "categories" key leaves the list null, not empty. Each entry contributes only
        // its slug, or null when the slug is absent.
        if (cats != null) {
            post.list_categories = new ArrayList<>();
            for (int i = 0; i < cats.length(); i++) {
                post.list_categories.add(new PostCategory(cats.optJSONObject(i).optString("slug", null)));
            }
        }
        JSONArray images = o.optJSONArray("images");
        if (images != null) {
            post.list_images = new ArrayList<>();
            for (int i = 0; i < images.length(); i++) {
                // Each entry becomes an Image with whichever sizes it provides.
                post.list_images.add(new Image(images.optJSONObject(i)));
            }
        }
        return post;
    }

    public String getJson() { return json; }
    public String getRawDate() { return rawDate; }
    public int getId() { return id; }
    public String getURL() { return url; }
    public String getTitle() { return title; }
    public int getComments_count() { return comments_count; }
    public String getCustom1() { return custom1; }
    public String getExcerpt() { return excerpt; }
    public Date getDate() { return getDateFromRawValue(rawDate); }
    public List<Image> getList_images() { return list_images; }
    public String getContent() { return content; }
}
