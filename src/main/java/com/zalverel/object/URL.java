package com.zalverel.object;

/** A custom link of the menu. */
public class URL {
    public String title;
    public String url;

    public URL(String title, String url) {
        this.title = title;
        this.url = url;
    }
}
