package com.zalverel.config;

/** App-wide constants. */
public class Config {
    /** Slug of the synthetic category that lists every post. */
    public static String ALL_POSTS = "all_posts";
    /** Default title of the article-list menu entry. */
    public static String ARTICLES = "Articles";
}
