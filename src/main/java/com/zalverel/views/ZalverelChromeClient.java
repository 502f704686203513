package com.zalverel.views;

import android.app.Activity;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zalverel.tools.ZalverelWebViewClient;

/**
 * Chrome client of the app's web views: passes load progress to the web view client's listener,
 * and lets a page pick a file through the host screen.
 */
public class ZalverelChromeClient extends WebChromeClient {
    public static final int FILE_CHOOSER_REQUEST = 7;

    /** A screen that can take the result of a file chooser a page opened. */
    public interface ValueCallbackSettable {
        void setValueCallback(ValueCallback<Uri[]> callback);
    }

    protected final Activity activity;
    protected final MLWebView webView;
    private final ValueCallbackSettable host;

    public ZalverelChromeClient(Activity activity, MLWebView webView, ValueCallbackSettable host) {
        this.activity = activity;
        this.webView = webView;
        this.host = host;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (view.getWebViewClient() instanceof ZalverelWebViewClient) {
            ((ZalverelWebViewClient) view.getWebViewClient()).onProgress(newProgress);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
        if (host == null || activity == null) {
            return false;
        }
        host.setValueCallback(callback);
        activity.startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST);
        return true;
    }
}
