/*
 * Saves images into the app's external Downloads folder through the system DownloadManager and
 * shows a toast with the result. One lazily created instance holds the DownloadManager and a
 * completion receiver registered on the application context. downloadImage starts them on first
 * use and releaseDownloadManager stops them. setCurrentActivity must come before a download,
 * because that activity supplies the target folder and shows the toasts.
 */
package com.zalverel.tools;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.inkfreenews.android.R;
import com.zalverel.application.BaseApplication;

public class ZalverelDownloadManager {

    public static ZalverelDownloadManager getDownloadManager() {
        if (g_instance == null) {
            g_instance = new ZalverelDownloadManager();
        }
        return g_instance;
    }

    public void startDownloadManager() {
        downloadManager = (DownloadManager)BaseApplication.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        BaseApplication.getContext().registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public void releaseDownloadManager() {
        // Call only after startDownloadManager: unregistering a receiver that isn't registered
        // throws IllegalArgumentException.
        BaseApplication.getContext().unregisterReceiver(downloadReceiver);
        // the next download registers the receiver again
        downloadManager = null;
    }

    public void downloadImage(String url) {
        if (downloadManager == null)
            startDownloadManager();

        Uri Download_Uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

        request.allowScanningByMediaScanner();
        // The saved file takes the url's last path segment as its name.
        request.setDestinationInExternalFilesDir(mCurrentActivity, Environment.DIRECTORY_DOWNLOADS, Download_Uri.getLastPathSegment());
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        downloadManager.enqueue(request);
    }

    static ZalverelDownloadManager g_instance;
    Activity mCurrentActivity;
    DownloadManager downloadManager;

    public void setCurrentActivity(Activity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadManager.Query query = new DownloadManager.Query();
            // Each completion broadcast is looked up by its download id. If the query finds no row
            // nothing is shown, and statuses other than success or failure are ignored.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            query.setFilterById(downloadId);
            Cursor c = downloadManager.query(query);
            if (c.moveToFirst()) {
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int status = c.getInt(columnIndex);
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    Toast.makeText(mCurrentActivity, mCurrentActivity.getString(R.string.downloaded_simple), Toast.LENGTH_LONG).show();
                } else if(status == DownloadManager.STATUS_FAILED) {
                    Toast.makeText(mCurrentActivity, mCurrentActivity.getString(R.string.not_downloaded), Toast.LENGTH_LONG).show();
                }
            }
            c.close();
        }
    };
}
