package com.zalverel.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalverel.activity.ArticleActivity;
import com.zalverel.activity.BrowserActivity;
import com.zalverel.listener.ProgressLoadListener;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.views.MLWebView;

/**
 * Link handling of the app's web views: mail and phone links go to their apps, links to a post
 * of the site open the article, other links open in the in-app browser unless links are to stay
 * in the view. It also reports load progress to the view's listener.
 */
public class ZalverelWebViewClient extends WebViewClient {
    private final Activity activity;
    private final MLWebView webView;
    private boolean allowOpenBrowserActivity = true;
    private boolean ignoreFirstUrl = false;
    private boolean fromImagePager = false;
    private View childView;
    private ProgressLoadListener progressLoadListener;

    public ZalverelWebViewClient(Activity activity, MLWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public void setAllowOpenBrowserActivity(boolean allow) { allowOpenBrowserActivity = allow; }
    public void setIgnoreFirstUrl(boolean ignore) { ignoreFirstUrl = ignore; }
    public void setFromImagePager(boolean fromImagePager) { this.fromImagePager = fromImagePager; }
    public void setChildView(View child) { childView = child; }
    public void setProgressLoadListener(ProgressLoadListener listener) { progressLoadListener = listener; }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (ignoreFirstUrl) {
            ignoreFirstUrl = false;
            return false;
        }
        if (fromImagePager) {
            // the tap already opened the gallery
            fromImagePager = false;
            return true;
        }
        return handleUrlLoad(url);
    }

    /** True when the link was dealt with here; false leaves it to the web view. */
    public boolean handleUrlLoad(String url) {
        if (url == null || activity == null) {
            return false;
        }
        String lower = url.toLowerCase();
        if (lower.startsWith("mailto:") || lower.startsWith("tel:") || lower.startsWith("sms:")) {
            return start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        String site = SettingsUtils.getRootUrl().replaceFirst("^https?://", "");
        boolean onSite = lower.replaceFirst("^https?://", "").startsWith(site.toLowerCase());
        if (onSite && lower.matches(".*[?&]p=[0-9]+$")) {
            Intent intent = new Intent(activity, ArticleActivity.class);
            intent.putExtra(ArticleActivity.EXTRA_ARTICLE_ID, CommonFunctions.getID(url));
            return start(intent);
        }
        if (allowOpenBrowserActivity && (lower.startsWith("http://") || lower.startsWith("https://"))) {
            Intent intent = new Intent(activity, BrowserActivity.class);
            intent.putExtra("URL", url);
            intent.putExtra("OPENLINKS", true);
            return start(intent);
        }
        return false;
    }

    private boolean start(Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        onProgress(0);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (childView != null) {
            childView.setVisibility(View.VISIBLE);
        }
        onProgress(100);
    }

    /** Passes load progress, 0 to 100, to the listener. */
    public void onProgress(int progress) {
        if (progressLoadListener != null) {
            progressLoadListener.onProgressChanged(progress);
        }
    }
}
