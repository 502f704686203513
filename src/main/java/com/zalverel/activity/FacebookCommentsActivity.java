package com.zalverel.activity;

import android.net.Uri;
import android.os.Bundle;

/** Facebook's comments on a post, keyed by the post's address. */
public class FacebookCommentsActivity extends WebActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String postUrl = getIntent().getStringExtra(EXTRA_URL);
        getIntent().putExtra(EXTRA_URL, "https://www.facebook.com/plugins/comments.php?href=" + Uri.encode(postUrl));
        super.onCreate(savedInstanceState);
    }
}
