package com.zalverel.listener;

import android.app.Activity;

import com.zalverel.tools.ZalverelDownloadManager;
import com.zalverel.views.MLWebView;

/**
 * Images of an article: a long press downloads the image, a tap asks the page's script for its
 * images so that the gallery opens at the tapped one.
 */
public class ImageSaveListener implements ImageClickListener {
    private final Activity activity;
    private final MLWebView webView;

    public ImageSaveListener(Activity activity, MLWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public void saveImage(String url) {
        ZalverelDownloadManager manager = ZalverelDownloadManager.getDownloadManager();
        manager.setCurrentActivity(activity);
        manager.downloadImage(url);
    }

    @Override
    public void launchImages(String url) {
        String quoted = url.replace("\\", "\\\\").replace("'", "\\'");
        webView.loadUrl("javascript:(function(){var h=[],s=[],a=document.getElementsByTagName('img');"
                + "for(var i=0;i<a.length;i++){var p=a[i].parentNode;h.push(p&&p.href?p.href:a[i].src);s.push(a[i].src);}"
                + "jsInterface.fillImageArray(h.join(','),s.join(','),'" + quoted + "');})()");
    }
}
