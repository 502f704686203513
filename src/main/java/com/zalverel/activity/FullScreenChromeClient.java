/*
 * Lets a page's video fill the screen. The view the web view offers is laid over the whole window
 * and the page is hidden. When the web view asks for it to be hidden, both steps are undone and
 * the callback is told.
 */
package com.zalverel.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalverel.views.MLWebView;
import com.zalverel.views.ZalverelChromeClient;

/** Chrome client of the articles: a page's video can go full screen over the activity. */
public class FullScreenChromeClient extends ZalverelChromeClient {
    private View customView;
    private CustomViewCallback customViewCallback;

    public FullScreenChromeClient(Activity activity, MLWebView webView, ValueCallbackSettable host) {
        super(activity, webView, host);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only one full-screen view is shown at a time; a second offer is turned down at once, so
        // the web view is not left waiting on it.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onHideCustomView() {
        if (customView == null) {
            return;
        }
        ((ViewGroup) activity.getWindow().getDecorView()).removeView(customView);
        customView = null;
        webView.setVisibility(View.VISIBLE);
        customViewCallback.onCustomViewHidden();
    }
}
