package com.zalverel.listener;

/** What a web view does with a tapped (launch) or long-pressed (save) image. */
public interface ImageClickListener {
    void saveImage(String url);

    void launchImages(String url);
}
