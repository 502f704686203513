package com.zalverel.tools;

/** Locks a screen's taps while it loads. */
public interface UiLocker {
    void lockUI();

    void unlockUI();
}
