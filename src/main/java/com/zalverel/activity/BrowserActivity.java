package com.zalverel.activity;

import android.os.Bundle;

/** A link of the menu, opened in the app; its links open in the same view. */
public class BrowserActivity extends WebActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra(EXTRA_URL, getIntent().getStringExtra("URL"));
        super.onCreate(savedInstanceState);
    }
}
