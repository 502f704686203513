package com.zalverel.listener;

/** Page-load progress from 0 to 100, where 100 means done. */
public interface ProgressLoadListener {
    void onProgressChanged(int newProgress);
}
