package com.zalverel.activity;

/** The Disqus thread of a post, from the address it is given. */
public class DisscusCommentsActivity extends WebActivity {
}
