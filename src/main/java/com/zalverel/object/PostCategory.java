package com.zalverel.object;

/** A category a post belongs to, by slug. */
public class PostCategory {
    private final String slug;

    public PostCategory(String slug) {
        this.slug = slug;
    }

    public String getSlug() {
        return slug;
    }
}
