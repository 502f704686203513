/*
 * Opens the URL passed under EXTRA_URL in an MLWebViewWithLoading that runs JavaScript but does
 * not let scripts open windows on their own. The view uses a ZalverelChromeClient and does not
 * open a separate browser activity. The toolbar shows no title and has a home arrow that closes
 * the activity.
 */
package com.zalverel.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebSettings;

import com.inkfreenews.android.R;
import com.zalverel.utils.ToolbarUtils;
import com.zalverel.views.MLWebViewWithLoading;
import com.zalverel.views.ZalverelChromeClient;

public class WebActivity extends BaseFragmentActivity {

    /**
     * Intent extra key that callers set to the page URL; getStringExtra returns null when it is
     * absent.
     */
    public static String EXTRA_URL = "EXTRA_URL";

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_webpage);

        Toolbar toolbar = (Toolbar)findViewById(com.onesignal.R.id.toolbar);
        setSupportActionBar(toolbar);

        String url = getIntent().getStringExtra(EXTRA_URL);

        MLWebViewWithLoading mWebView = findViewById(R.id.txt_descr_art);

        WebSettings webSettings = mWebView.getSettings();

        if (webSettings != null) {
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        }

        // The chrome client gets the activity and the inner web view, so the view's own callbacks
        // can act on this screen.
        ZalverelChromeClient mChromeClient = new ZalverelChromeClient(this, mWebView.getWebView(), this);

        mWebView.setWebChromeClient(mChromeClient);
        mWebView.setup(this, null);
        mWebView.setAllowOpenBrowserActivity(false);
        // Loads the page only after the chrome client, setup and browser-opening flag are in
        // place.
        mWebView.loadHomepage(url);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayShowTitleEnabled(false);

            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The toolbar colour is applied last, after the action bar has been configured.
        ToolbarUtils.setBackgroundColor(this, toolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        switch (menuItem.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
        }
        // Every menu item is reported as handled, so items other than home do nothing and never
        // reach the superclass.
        return true;
    }
}
