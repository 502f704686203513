/*
 * Fetches the app settings on a background thread, then calls an optional callback on the main
 * thread.
 */
package com.zalverel.tasks;

import android.os.AsyncTask;

import com.zalverel.application.BaseApplication;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.utils.CacheUtils;

public class LoadingSettingData extends AsyncTask<Void, Void, Void> {

    private SettingsLoadingCallback mSettingsLoadingCallback;

    public interface SettingsLoadingCallback {
        void onLoaded();
    }

    public LoadingSettingData() {}

    public LoadingSettingData(SettingsLoadingCallback settingsLoadingCallback) {
        mSettingsLoadingCallback = settingsLoadingCallback;
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        CommonFunctions.getSettings(BaseApplication.getContext());
        // The cache timer is refreshed only after the settings call has returned.
        CacheUtils.refreshCacheTimer("settings_update_time");
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The no-argument constructor leaves the callback null, so completion then goes
        // unreported.
        if (mSettingsLoadingCallback != null) {
            mSettingsLoadingCallback.onLoaded();
        }
    }
}
