package com.zalverel.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.zalverel.application.BaseApplication;
import com.zalverel.listener.ShakeSensorListener;
import com.zalverel.views.ZalverelChromeClient;

/**
 * Base of every screen: reports pauses and resumes to BaseApplication, keeps the demo-mode shake
 * listener on the screen in front, and takes file chooser results for its web views.
 */
public class BaseFragmentActivity extends AppCompatActivity implements ZalverelChromeClient.ValueCallbackSettable {
    private ValueCallback<Uri[]> valueCallback;

    @Override
    protected void onResume() {
        super.onResume();
        ShakeSensorListener.getShakeListener().setCurrentActivity(this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // after the screen and its fragments have seen wasInBackground
        BaseApplication.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ShakeSensorListener.getShakeListener().setCurrentActivity(null);
        BaseApplication.activityPaused();
    }

    @Override
    public void setValueCallback(ValueCallback<Uri[]> callback) {
        valueCallback = callback;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ZalverelChromeClient.FILE_CHOOSER_REQUEST && valueCallback != null) {
            valueCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            valueCallback = null;
        }
    }
}
