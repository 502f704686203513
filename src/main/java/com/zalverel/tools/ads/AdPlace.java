package com.zalverel.tools.ads;

import android.view.ViewGroup;

/** The slot of one ad and how its load ended. */
public class AdPlace {
    public enum LoadStatus {
        UNDETERMINED, SUCCESS, FAIL
    }

    /** Told when the slot's ad has finished loading, well or not. */
    public interface FinishedLoadingListener {
        void onFinish();
    }

    private final ViewGroup adContainer;
    private LoadStatus loadStatus = LoadStatus.UNDETERMINED;
    private FinishedLoadingListener finishedLoadingListener;

    public AdPlace(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }

    public ViewGroup getAdContainer() {
        return adContainer;
    }

    public LoadStatus getLoadStatus() {
        return loadStatus;
    }

    public void setFinishedLoadingListener(FinishedLoadingListener listener) {
        finishedLoadingListener = listener;
    }

    public void loadFinished(LoadStatus status) {
        loadStatus = status;
        if (finishedLoadingListener != null) {
            finishedLoadingListener.onFinish();
        }
    }
}
